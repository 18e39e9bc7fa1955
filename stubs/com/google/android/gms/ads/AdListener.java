/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (an ad service, not
 * rebuilt). No ad is ever shown, so no callback is made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
