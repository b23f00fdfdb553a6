/*
 * Stand-in for Firebase's HeartBeatInfoStorage, kept in SharedPreferences.
 * shouldSendSdkHeartBeat(tag, now) and shouldSendGlobalHeartBeat(now) answer whether a heartbeat
 * (of that SDK tag, or the global one) is due: true when none was stored for the UTC day of now,
 * and then now is stored for it.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;
import android.content.SharedPreferences;

public class HeartBeatInfoStorage {
    private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
    private static final String GLOBAL_KEY = "global";
    private static final String TAG_KEY_PREFIX = "sdk:";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final SharedPreferences preferences;

    private HeartBeatInfoStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Makes a new object each call, unlike Firebase's single shared one.
     */
    public static HeartBeatInfoStorage getInstance(Context context) {
        return new HeartBeatInfoStorage(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public boolean shouldSendSdkHeartBeat(String tag, long now) {
        return dueToday(TAG_KEY_PREFIX + tag, now);
    }

    public boolean shouldSendGlobalHeartBeat(long now) {
        return dueToday(GLOBAL_KEY, now);
    }

    private boolean dueToday(String key, long now) {
        if (preferences.contains(key)
                && Math.floorDiv(preferences.getLong(key, 0L), DAY_MILLIS) == Math.floorDiv(now, DAY_MILLIS)) {
            return false;
        }
        preferences.edit().putLong(key, now).commit();
        return true;
    }
}
