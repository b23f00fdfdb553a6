/*
 * Stand-in for Firebase's HeartBeatInfo (decompiled name n.f_2): a(tag) tells which heartbeats
 * are due for an SDK tag; the nested enum a is the answer (NONE, SDK, GLOBAL, COMBINED, with
 * ordinals 0 to 3).
 */
package com.google.firebase.n;

public interface f_2 {
    a a(String tag);

    enum a {
        NONE,
        SDK,
        GLOBAL,
        COMBINED
    }
}
