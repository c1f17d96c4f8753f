// Stand-in for the ad SDK (com.google.android.gms.ads, not served here): it loads no ad, so every
// load reports failure and the app opens its screens directly, as it does when no ad is loaded.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
