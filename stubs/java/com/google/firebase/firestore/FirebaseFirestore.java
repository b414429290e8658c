// Stand-in for Cloud Firestore's FirebaseFirestore for this project's local runs and tests, not
// the real SDK: in-memory collections of documents, one set per process.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final Map<String, TreeMap<String, Map<String, Object>>> collections =
            new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        // Any string is one flat collection name; slash paths are not resolved into
        // subcollections.
        return new CollectionReference(
                collections.computeIfAbsent(collectionPath, path -> new TreeMap<>()));
    }
}
