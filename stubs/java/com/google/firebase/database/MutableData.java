// Stand-in for the Firebase Realtime Database MutableData for this project's local runs and
// tests, not the real SDK: the value a transaction handler reads and changes.
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return LocalTree.copy(value);
    }

    public void setValue(Object value) {
        this.value = LocalTree.normalize(value);
    }
}
