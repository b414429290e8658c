// A stand-in for the Google Mobile Ads AdError for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads;

/**
 * Empty, unlike the SDK class with code and message.
 */
public class AdError {
}
