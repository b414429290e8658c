// A stand-in for the Google Mobile Ads RewardItem for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads.rewarded;

/**
 * Empty; the SDK's has getAmount and getType.
 */
public interface RewardItem {
}
