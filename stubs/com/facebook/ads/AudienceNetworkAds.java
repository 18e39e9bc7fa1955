/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds (an ad service, not
 * rebuilt): initialize does nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Audience Network's initialize sets up its SDK; here it returns at once.
     */
    public static void initialize(Context context) {
    }
}
