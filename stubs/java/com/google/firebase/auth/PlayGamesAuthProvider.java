// A stand-in for the Firebase Auth PlayGamesAuthProvider for this project's local runs and tests, not the real SDK.
package com.google.firebase.auth;

public class PlayGamesAuthProvider {

    private PlayGamesAuthProvider() {
    }

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
