/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. Loading is asynchronous as in the real
 * flow: load(...) posts the result to the main Looper, and the result is always a "no fill"
 * failure to the callback's onAdFailedToLoad. No instance is ever handed out, so nothing is shown.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /**
     * Context, unit id and request are ignored, whereas the SDK uses them to request an ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Error code 3 is "no fill".
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
