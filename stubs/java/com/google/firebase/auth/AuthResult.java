// A stand-in for the Firebase Auth AuthResult for this project's local runs and tests, not the real SDK:
// the game reads nothing of it, only whether the sign-in task succeeded.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
