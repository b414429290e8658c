// A stand-in for the Google Mobile Ads OnUserEarnedRewardListener for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
