/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (an ad service, not rebuilt):
 * a plain view, gone from the layout, that shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /**
     * Ignores the request, where the Mobile Ads view fetches an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
