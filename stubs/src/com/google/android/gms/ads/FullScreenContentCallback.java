/*
 * Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback, with the five callbacks
 * MainActivity overrides. Nothing calls them here, since no ad is ever shown.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
