/*
 * Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (decompiled name k), with
 * the five callbacks MainActivity overrides. b() is "dismissed", c(a) is "failed to show".
 * Nothing calls them here, since no ad is ever shown.
 */
package com.google.android.gms.ads;

public abstract class k {
    public void a() {
    }

    /** onAdDismissedFullScreenContent */
    public void b() {
    }

    /** onAdFailedToShowFullScreenContent */
    public void c(a adError) {
    }

    public void d() {
    }

    public void e() {
    }
}
