// Stand-in for Cloud Firestore's QueryDocumentSnapshot for this project's local runs and tests,
// not the real SDK.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(Map<String, Object> data) {
        super(data);
    }
}
