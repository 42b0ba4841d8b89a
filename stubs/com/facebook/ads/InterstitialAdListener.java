// Stand-in for the Facebook Audience Network SDK, which is not served here: the callbacks that
// the stand-in InterstitialAd makes.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
