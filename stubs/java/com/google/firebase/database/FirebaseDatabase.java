// Stand-in for the Firebase Realtime Database entry point (FirebaseDatabase) for this project's
// local runs and tests, not the real SDK. Every instance shares one in-memory tree per process.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        // Needs no FirebaseApp, unlike the real getInstance.
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(LocalTree.join("", path));
    }
}
