// A stand-in for the Firebase Auth AuthCredential for this project's local runs and tests, not the real SDK.
package com.google.firebase.auth;

public class AuthCredential {

    final String serverAuthCode;

    AuthCredential(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }
}
