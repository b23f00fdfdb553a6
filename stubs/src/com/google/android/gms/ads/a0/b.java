/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback (decompiled name a0.b):
 * a(l) is "failed to load", b(a0.a) is "loaded".
 */
package com.google.android.gms.ads.a0;

import com.google.android.gms.ads.l;

public abstract class b {
    /** onAdFailedToLoad */
    public void a(l loadAdError) {
    }

    /** onAdLoaded */
    public void b(a interstitialAd) {
    }
}
