// A stand-in for the Firebase FirebaseAnalytics for this project's local runs and tests, not the real SDK.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public record LoggedEvent(String name, Bundle params) {
    }

    // every logged event, in order
    public static final List<LoggedEvent> EVENTS = new ArrayList<>();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Stored in memory with a shallow copy of the bundle instead of being sent to Google
        // Analytics.
        EVENTS.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }
}
