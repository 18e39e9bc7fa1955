/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (an ad service, not
 * rebuilt): initialize does nothing, so no ad is ever requested.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Mobile Ads starts its SDK here; this stub returns at once.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
