// Stand-in for Google Mobile Ads (AdMob), which is not served here: the callbacks that the
// stand-in InterstitialAd makes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
