/*
 * Stand-in for Google Mobile Ads SDK (com.google.android.gms.ads): why an ad request failed.
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
