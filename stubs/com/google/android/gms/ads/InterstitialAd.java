/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (an ad service, not
 * rebuilt): it never has an ad loaded, so show() is never reached and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        // Always false in this stub, where Mobile Ads returns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
