/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.AdView (an ad service, not rebuilt):
 * a plain view, gone from the layout, that loads and shows no ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    /**
     * Empty here, while Audience Network's loadAd requests an ad.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
