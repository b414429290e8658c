// A stand-in for the Google Mobile Ads InterstitialAd for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback loadCallback) {
        InterstitialAd ad = new InterstitialAd();
        // Always succeeds, ignoring unit ID and request, unlike the SDK.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback cb = callback;
        if (cb == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Nothing is displayed; shown and dismissed are posted back to back.
        handler.post(cb::onAdShowedFullScreenContent);
        handler.post(cb::onAdDismissedFullScreenContent);
    }
}
