/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (decompiled name g_2): a(Context, width) gives
 * the anchored adaptive banner size for a width in dp, keeping that width and picking a height
 * from the screen's height (15%, between 50 and 90 dp).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class g_2 {
    private final int width;
    private final int height;

    private g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width in dp) */
    public static g_2 a(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeightDp = Math.round(metrics.heightPixels / metrics.density);
        int height = Math.round(screenHeightDp * 0.15f);
        height = Math.max(50, Math.min(90, height));
        return new g_2(width, height);
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
