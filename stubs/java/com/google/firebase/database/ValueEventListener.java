// Stand-in for the Firebase Realtime Database ValueEventListener for this project's local runs
// and tests, not the real SDK.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
