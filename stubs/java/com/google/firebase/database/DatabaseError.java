// Stand-in for the Firebase Realtime Database DatabaseError for this project's local runs and
// tests, not the real SDK. The local tree never fails, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
