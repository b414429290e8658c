// Stand-in for Cloud Firestore's SetOptions for this project's local runs and tests, not the
// real SDK: merge() is the only option.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
