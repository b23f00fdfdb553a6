/*
 * Stand-in for Firebase's HeartBeatInfo: getHeartBeatCode(tag) tells which heartbeats are due
 * for an SDK tag; the nested enum HeartBeat is the answer (NONE, SDK, GLOBAL, COMBINED, with
 * ordinals 0 to 3).
 */
package com.google.firebase.heartbeatinfo;

public interface HeartBeatInfo {
    HeartBeat getHeartBeatCode(String tag);

    /**
     * Lacks Firebase's getCode().
     */
    enum HeartBeat {
        NONE,
        SDK,
        GLOBAL,
        COMBINED
    }
}
