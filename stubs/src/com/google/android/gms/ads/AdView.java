/*
 * Stand-in for the Google Mobile Ads SDK's AdView (the banner view), with the decompiled member
 * names MainActivity calls. No ad is ever served: a load ends as "no fill", the view stays
 * empty, nothing is displayed and nothing is paid.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private g_2 adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    /** loadAd: the request ends without an ad (no fill); the banner stays empty. */
    public void b(f_2 request) {
        // No fill: there is nothing to add to the view.
    }

    /** destroy */
    public void a() {
        removeAllViews();
    }

    /** pause: nothing is loading or refreshing, so there is nothing to pause. */
    public void c() {
    }

    /** resume */
    public void d() {
    }
}
