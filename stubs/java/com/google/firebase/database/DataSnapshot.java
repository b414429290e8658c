// Stand-in for the Firebase Realtime Database DataSnapshot for this project's local runs and
// tests, not the real SDK: an immutable copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return LocalTree.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        // A plain cast, so only the stored type (Long, Double, String, Boolean or Map) fits; the
        // real SDK also maps nodes onto plain Java classes.
        return valueType.cast(LocalTree.copy(value));
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String childPath = LocalTree.join("", path);
        for (String name : childPath.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return new DataSnapshot(LocalTree.lastKey(childPath), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((name, child) ->
                    children.add(new DataSnapshot((String) name, child)));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
