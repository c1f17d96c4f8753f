/*
 * Handles the outcome of an interstitial ad load for a MainScreenProtector. A failed load clears
 * the protector's ad slot. A successful one stores the ad and attaches callbacks. When the ad is
 * dismissed or fails to show, those callbacks authorize the protector's locked package and finish
 * the protector.
 */
package com.pririro.applock.mainui

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.pririro.applock.tuning.Tuningpservice

class MainScreenAdCallback(private val protector: MainScreenProtector) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        protector.mInterstitialAd = null
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        protector.mInterstitialAd = interstitialAd
        protector.mInterstitialAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Tuningpservice.authorize(protector.lockedPackage)
                    protector.finish()
                }
                // A failed show takes the dismiss path, so the user still gets through.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) { onAdDismissedFullScreenContent() }
                override fun onAdShowedFullScreenContent() {
                    // Cleared once the ad is shown, so the protector's next unlock cannot show it
                    // again.
                    protector.mInterstitialAd = null
                }
            }
    }
}
