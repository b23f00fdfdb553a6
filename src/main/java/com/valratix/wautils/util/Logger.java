/*
 * Static wrappers over android.util.Log under one tag; exception logs the throwable's toString as
 * the message, with its stack trace.
 */
package com.valratix.wautils.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "wautils";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void exception(Throwable t) {
        Log.e(TAG, t.toString(), t);
    }
}
