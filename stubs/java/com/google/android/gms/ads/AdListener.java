// A stand-in for the Google Mobile Ads AdListener for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdFailedToLoad.
 */
public class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
