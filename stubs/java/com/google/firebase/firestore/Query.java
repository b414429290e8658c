// Stand-in for Cloud Firestore's Query for this project's local runs and tests, not the real
// SDK: one orderBy field and a limit over an in-memory collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final TreeMap<String, Map<String, Object>> documents;
    private final String field;
    private final Direction direction;
    private final long limit;

    Query(TreeMap<String, Map<String, Object>> documents, String field, Direction direction,
            long limit) {
        this.documents = documents;
        this.field = field;
        this.direction = direction;
        this.limit = limit;
    }

    public Query orderBy(String field, Direction direction) {
        // A second orderBy replaces the first in this stub, whereas in Firestore each orderBy adds
        // another sort key after the earlier ones.
        return new Query(documents, field, direction, limit);
    }

    public Query limit(long limit) {
        return new Query(documents, field, direction, limit);
    }

    // Documents without the ordered field are left out; ties go by document id.
    public Task<QuerySnapshot> get() {
        List<Map.Entry<String, Map<String, Object>>> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            if (field == null || entry.getValue().get(field) != null) found.add(entry);
        }
        if (field != null) {
            Comparator<Map.Entry<String, Map<String, Object>>> order =
                    (a, b) -> compare(a.getValue().get(field), b.getValue().get(field));
            order = order.thenComparing(Map.Entry::getKey);
            found.sort(direction == Direction.DESCENDING ? order.reversed() : order);
        }
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : found) {
            if (result.size() >= limit) break;
            result.add(new QueryDocumentSnapshot(new HashMap<>(entry.getValue())));
        }
        // The Task is already complete here, while Firestore's get() completes later, after
        // reading from the server or cache.
        return Tasks.forResult(new QuerySnapshot(result));
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
