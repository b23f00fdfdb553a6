/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (decompiled name g_2): a(Context, width) gives
 * the anchored adaptive banner size for a width in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class g_2 {
    private final int width;

    private g_2(int width) {
        this.width = width;
    }

    /** getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width in dp) */
    public static g_2 a(Context context, int width) {
        return new g_2(width);
    }
}
