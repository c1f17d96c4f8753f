// Stand-in for the ad SDK (com.google.android.gms.ads, not served here): it loads no ad, so every
// load reports failure and the app opens its screens directly, as it does when no ad is loaded.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
