/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (decompiled name f_2) and its builder
 * (nested class a, whose c() builds the request). The request carries nothing: no ad is served.
 */
package com.google.android.gms.ads;

public final class f_2 {
    private f_2() {
    }

    /** AdRequest.Builder */
    public static final class a {
        /** build */
        public f_2 c() {
            return new f_2();
        }
    }
}
