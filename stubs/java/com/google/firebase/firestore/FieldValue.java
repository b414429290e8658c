// Stand-in for Cloud Firestore's FieldValue for this project's local runs and tests, not the
// real SDK: a marker that DocumentReference turns into a value when it writes.
package com.google.firebase.firestore;

public final class FieldValue {
    final Long increment; // null: the server timestamp

    private FieldValue(Long increment) {
        this.increment = increment;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(null);
    }

    /**
     * The real class also has a double increment.
     */
    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }
}
