// A stand-in for the Play Games services PlayGamesSdk for this project's local runs and tests, not the real SDK.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    /**
     * Empty here, unlike the real initializer.
     */
    public static void initialize(Context context) {
    }
}
