// Stand-in for the ad SDK (com.google.android.gms.ads, not served here): it loads no ad, so every
// load reports failure and the app opens its screens directly, as it does when no ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete(Object status);
    }

    private MobileAds() {
    }

    /** Nothing to set up: no ad is ever served. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
