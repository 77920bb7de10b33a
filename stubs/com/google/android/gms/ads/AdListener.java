// Stand-in for the Google Mobile Ads AdListener: the ad events an InterstitialAd reports.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
