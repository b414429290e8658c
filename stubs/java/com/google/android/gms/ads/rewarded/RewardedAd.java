// A stand-in for the Google Mobile Ads RewardedAd for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private FullScreenContentCallback callback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback loadCallback) {
        RewardedAd ad = new RewardedAd();
        // Always delivers an ad, ignoring the ad unit id and request; the real SDK fetches one
        // over the network and can report a load failure instead.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    // shown, then one reward, then dismissed: each a later message on the main looper
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback cb = callback;
        RewardItem reward = new RewardItem() {
        };
        Handler handler = new Handler(Looper.getMainLooper());
        if (cb != null) {
            handler.post(cb::onAdShowedFullScreenContent);
        }
        handler.post(() -> rewardListener.onUserEarnedReward(reward));
        if (cb != null) {
            handler.post(cb::onAdDismissedFullScreenContent);
        }
    }
}
