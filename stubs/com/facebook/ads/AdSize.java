/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.AdSize (an ad service, not rebuilt).
 */
package com.facebook.ads;

/**
 * Only BANNER_HEIGHT_50 here; the Audience Network AdSize also has other sizes, such as
 * BANNER_HEIGHT_90.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
