/*
 * Stand-in for the Google Mobile Ads SDK's AdError (decompiled name a): an error code and its
 * message.
 */
package com.google.android.gms.ads;

public class a {
    private final int code;
    private final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
