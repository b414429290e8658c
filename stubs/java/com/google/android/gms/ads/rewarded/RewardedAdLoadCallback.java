// A stand-in for the Google Mobile Ads RewardedAdLoadCallback for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
