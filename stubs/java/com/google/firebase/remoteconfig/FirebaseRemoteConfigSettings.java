// A stand-in for the Firebase Remote Config FirebaseRemoteConfigSettings for this project's local runs and tests,
// not the real SDK.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
