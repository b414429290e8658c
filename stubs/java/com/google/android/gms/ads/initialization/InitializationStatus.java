// A stand-in for the Google Mobile Ads InitializationStatus for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads.initialization;

/**
 * Lacks getAdapterStatusMap, unlike the SDK.
 */
public interface InitializationStatus {
}
