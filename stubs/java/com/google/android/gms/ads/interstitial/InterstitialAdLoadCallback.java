// A stand-in for the Google Mobile Ads InterstitialAdLoadCallback for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
