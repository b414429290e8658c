// Stand-in for Cloud Firestore's DocumentReference for this project's local runs and tests, not
// the real SDK. Writes apply at once; the returned Tasks are already complete.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> data = documents.get(id);
        return Tasks.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
    }

    public Task<Void> set(Map<String, Object> data) {
        documents.put(id, apply(new HashMap<>(), data));
        return Tasks.forResult(null);
    }

    // SetOptions.merge() is the only option: the fields are merged into the stored document.
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        // Merges only top-level fields, so a nested map replaces the stored one whole, whereas the
        // real merge also merges inside nested maps.
        documents.put(id, apply(new HashMap<>(documents.getOrDefault(id, Map.of())), data));
        return Tasks.forResult(null);
    }

    private static Map<String, Object> apply(Map<String, Object> document, Map<String, Object> data) {
        data.forEach((field, value) -> {
            if (value instanceof FieldValue) {
                Long increment = ((FieldValue) value).increment;
                Object old = document.get(field);
                // A server timestamp becomes the device clock as a java.util.Date; the real server
                // fills in its own time, read back as a Timestamp.
                value = increment == null ? new Date()
                        : (old instanceof Number ? ((Number) old).longValue() : 0L) + increment;
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                value = ((Number) value).longValue();
            } else if (value instanceof Float) {
                value = ((Float) value).doubleValue();
            }
            document.put(field, value);
        });
        return document;
    }
}
