/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder. The request carries
 * nothing: no ad is served.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
