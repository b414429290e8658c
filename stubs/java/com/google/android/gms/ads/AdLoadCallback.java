// A stand-in for the Google Mobile Ads load callback base for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads;

/**
 * No onAdFailedToLoad, unlike the SDK.
 */
public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }
}
