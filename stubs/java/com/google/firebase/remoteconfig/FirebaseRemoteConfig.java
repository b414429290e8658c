// A stand-in for the Firebase Remote Config FirebaseRemoteConfig for this project's local runs and tests,
// not the real SDK.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private Map<String, Long> activeValues = new HashMap<>();
    // what the last fetch brought, until activated; this stand-in serves no values
    private Map<String, Long> fetchedValues;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored in this stub; the SDK applies them.
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The interval is ignored and nothing is fetched, unlike the SDK, which throttles fetches
        // and contacts the server.
        fetchedValues = new HashMap<>();
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        if (fetchedValues == null) {
            return Tasks.forResult(false);
        }
        activeValues = fetchedValues;
        fetchedValues = null;
        return Tasks.forResult(true);
    }

    public long getLong(String key) {
        Long value = activeValues.get(key);
        return value == null ? 0L : value;
    }
}
