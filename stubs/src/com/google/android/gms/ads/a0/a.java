/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (decompiled name a0.a). Loading is
 * asynchronous as in the real flow: b(...) posts the result to the main Looper, and the result
 * is always a "no fill" failure to the callback's a(l). No instance is ever handed out, so
 * nothing is shown.
 */
package com.google.android.gms.ads.a0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.l;

public abstract class a {
    /** load(context, adUnitId, request, loadCallback) */
    public static void b(Context context, String adUnitId, f_2 request, final b callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Error code 3 is "no fill".
                callback.a(new l(3, "No fill."));
            }
        });
    }

    /** setFullScreenContentCallback */
    public abstract void c(k callback);

    /** show */
    public abstract void e(Activity activity);
}
