/*
 * Converts dp to pixels using a display density that is read once and cached in a static field.
 * dpToPx takes BaseActivity.appContext, while convertDpToPx uses the context passed to it.
 */
package com.valratix.images.util;

import android.content.Context;

import com.valratix.images.controller.BaseActivity;

public class DensityUtil {

    private static float density;

    public static float getDensity(Context context){
        if (density <= 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }


    public static int dpToPx( float dpValue) {
        return convertDpToPx(BaseActivity.appContext, dpValue);

    }

    public static int convertDpToPx( Context context, float dpValue) {
        return (int) (dpValue * getDensity(context)+ 0.5f);
    }
}
