// A stand-in for the Google Mobile Ads AdRequest for this project's local runs and tests, not the real SDK.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The builder offers only build(), unlike the SDK's.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
