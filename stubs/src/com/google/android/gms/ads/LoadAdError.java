/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError: the AdError a load callback receives.
 * Code 3 is "no fill", the only outcome here.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
