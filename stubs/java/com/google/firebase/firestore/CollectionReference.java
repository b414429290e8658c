// Stand-in for Cloud Firestore's CollectionReference for this project's local runs and tests,
// not the real SDK.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.TreeMap;

public class CollectionReference extends Query {
    CollectionReference(TreeMap<String, Map<String, Object>> documents) {
        super(documents, null, Direction.ASCENDING, Long.MAX_VALUE);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(documents, documentPath);
    }
}
