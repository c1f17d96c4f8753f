// Stand-in for the ad SDK (com.google.android.gms.ads, not served here): it loads no ad, so every
// load reports failure and the app opens its screens directly, as it does when no ad is loaded.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
