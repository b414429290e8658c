// Part of the stand-in for the Firebase Realtime Database for this project's local runs and
// tests, not the real SDK: the one in-memory tree of the process and its listener registrations.
// A node is a TreeMap in key order or a leaf (Long, Double, String, Boolean); a node without
// children does not exist. Each registration remembers the value it last saw; after every
// write the difference is posted to the main looper, and dropped if the listener was removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class LocalTree {
    // Keys that read as 32-bit integers first, by number; then the others, as strings.
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private static final List<Registration> registrations = new ArrayList<>();
    private static long lastPushTime;
    private static long pushCount;

    static {
        // .info lives in the ordinary tree here, so reads and listeners at the root include it,
        // unlike the real database, where it is a separate virtual location.
        root.put(".info", normalize(Map.of("connected", true)));
    }

    private static final class Registration {
        final String path;
        final Object listener;
        Object last;
        boolean active = true;

        Registration(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private LocalTree() {
    }

    static String join(String path, String child) {
        StringBuilder joined = new StringBuilder(path);
        // Keys are not checked here; the real SDK rejects paths with characters such as '.', '#',
        // '$', '[' or ']'.
        for (String key : child.split("/")) {
            if (key.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(key);
        }
        return joined.toString();
    }

    static String lastKey(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    // "-", the time in ms as 12 hex digits, then a counter: later keys sort after earlier ones.
    static String newPushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        return String.format("-%012x%08x", lastPushTime, pushCount++);
    }

    static Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    // Sets every path to its value (null removes), then tells the listeners.
    static void write(Map<String, Object> writes) {
        writes.forEach((path, value) -> set(keys(path), normalize(value)));
        prune(root);
        for (Registration registration : new ArrayList<>(registrations)) {
            deliver(registration, read(registration.path));
        }
    }

    static void addListener(String path, Object listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        Object now = read(path);
        if (listener instanceof ValueEventListener) {
            registration.last = now;
            post(registration, () -> ((ValueEventListener) listener)
                    .onDataChange(new DataSnapshot(lastKey(path), now)));
        } else {
            deliver(registration, now);
        }
    }

    static void removeListener(String path, Object listener) {
        registrations.removeIf(registration -> {
            boolean match = registration.path.equals(path) && registration.listener == listener;
            if (match) registration.active = false;
            return match;
        });
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        ((Map<?, ?>) value).forEach((key, child) -> copy.put((String) key, copy(child)));
        return copy;
    }

    // Numbers as Long or Double, maps as TreeMaps without null or empty children (null if empty).
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        // A Float or Double keeps its type even when whole, whereas the real SDK reads a whole
        // number such as 3.0 back as a Long.
        if (value instanceof Float) return ((Float) value).doubleValue();
        // A List is stored as one leaf, where the real SDK stores its items as children keyed 0,
        // 1, 2 and so on.
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        ((Map<?, ?>) value).forEach((key, child) -> {
            Object normalized = normalize(child);
            if (normalized != null) node.put(String.valueOf(key), normalized);
        });
        return node.isEmpty() ? null : node;
    }

    private static void deliver(Registration registration, Object now) {
        Object before = registration.last;
        registration.last = now;
        if (registration.listener instanceof ValueEventListener) {
            if (Objects.equals(before, now)) return;
            ValueEventListener listener = (ValueEventListener) registration.listener;
            String key = lastKey(registration.path);
            post(registration, () -> listener.onDataChange(new DataSnapshot(key, now)));
            return;
        }
        ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, Object> oldChildren = children(before), newChildren = children(now);
        oldChildren.forEach((key, child) -> {
            if (!newChildren.containsKey(key)) {
                post(registration, () -> listener.onChildRemoved(new DataSnapshot(key, child)));
            }
        });
        String previous = null;
        for (Map.Entry<String, Object> entry : newChildren.entrySet()) {
            Object old = oldChildren.get(entry.getKey());
            DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
            String previousKey = previous;
            if (old == null) {
                post(registration, () -> listener.onChildAdded(snapshot, previousKey));
            } else if (!old.equals(entry.getValue())) {
                post(registration, () -> listener.onChildChanged(snapshot, previousKey));
            }
            previous = entry.getKey();
        }
    }

    private static void post(Registration registration, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration.active) event.run();
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new TreeMap<>(KEY_ORDER);
    }

    @SuppressWarnings("unchecked")
    private static void set(List<String> keys, Object value) {
        TreeMap<String, Object> node = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            Object next = node.get(key);
            if (!(next instanceof TreeMap)) {
                if (value == null) return;
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(key, next);
            }
            node = (TreeMap<String, Object>) next;
        }
        String last = keys.get(keys.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
    }

    // Removes the maps left empty by a removal, up to the nearest ancestor that still has children.
    private static boolean prune(Map<?, ?> node) {
        node.values().removeIf(child -> child instanceof Map && prune((Map<?, ?>) child));
        return node.isEmpty();
    }

    private static List<String> keys(String path) {
        return path.isEmpty() ? List.of() : List.of(path.split("/"));
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }
}
