/*
 * Tracks whether an ad has loaded: bHasAd turns true in onAdLoaded and nothing in this class
 * clears it.
 */
package com.obvora.drlogic.tool;

import com.google.android.gms.ads.AdListener;

public class AdStatusListener extends AdListener {

    public boolean bHasAd;

    public AdStatusListener() {
        bHasAd = false;
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLoaded() {

        bHasAd = true;

    }

    @Override
    public void onAdOpened() {

    }
}
