// Stand-in for the Firebase Realtime Database DatabaseReference for this project's local runs
// and tests, not the real SDK. Writes apply to the in-memory tree at once; listeners and
// callbacks run later on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(LocalTree.join(path, pathString));
    }

    public DatabaseReference push() {
        return child(LocalTree.newPushKey());
    }

    public String getKey() {
        return LocalTree.lastKey(path);
    }

    public Task<Void> setValue(Object value) {
        // Any object that is not a map is stored as it is, where the real SDK would turn a plain
        // Java object into a map of its fields.
        LocalTree.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new HashMap<>();
        update.forEach((key, value) -> writes.put(LocalTree.join(path, key), value));
        LocalTree.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(getKey(), LocalTree.read(path)));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalTree.addListener(path, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        LocalTree.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalTree.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        LocalTree.removeListener(path, listener);
    }

    // The handler runs later on the main looper (one thread, so nothing can interleave); a
    // success is written like setValue, then onComplete follows with the resulting value.
    public void runTransaction(Transaction.Handler handler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Runs the handler exactly once on the current local value; the real SDK may call
            // doTransaction more than once, starting from a cached or null value.
            MutableData data = new MutableData(LocalTree.read(path));
            Transaction.Result result = handler.doTransaction(data);
            if (result.committed) {
                LocalTree.write(Collections.singletonMap(path, result.data.getValue()));
            }
            DataSnapshot snapshot = new DataSnapshot(getKey(), LocalTree.read(path));
            new Handler(Looper.getMainLooper()).post(
                    () -> handler.onComplete(null, result.committed, snapshot));
        });
    }
}
