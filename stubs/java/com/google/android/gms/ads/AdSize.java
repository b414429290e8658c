// A stand-in for the Google Mobile Ads AdSize for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    // in dp
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed 50 or 90 dp; the SDK computes height per device.
        return new AdSize(width, width < 728 ? 50 : 90);
    }
}
