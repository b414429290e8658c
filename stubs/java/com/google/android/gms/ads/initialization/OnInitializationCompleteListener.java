// A stand-in for the Google Mobile Ads OnInitializationCompleteListener for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
