/*
 * Stand-in for the Google Mobile Ads SDK's AdView (the banner view), with the members
 * MainActivity calls. No ad is ever served: a load ends as "no fill", the view stays empty,
 * nothing is displayed and nothing is paid.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The unit id is kept but never read, unlike the SDK, which sends it with requests.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** The request ends without an ad (no fill); the banner stays empty. */
    public void loadAd(AdRequest request) {
        // No fill: there is nothing to add to the view.
    }

    public void destroy() {
        removeAllViews();
    }

    /** Nothing is loading or refreshing, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }
}
