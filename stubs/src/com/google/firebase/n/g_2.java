/*
 * Stand-in for Firebase's heartbeat storage (decompiled name n.g_2), kept in SharedPreferences.
 * d(tag, now) and c(now) answer whether a heartbeat (of that SDK tag, or the global one) is due:
 * true when none was stored for the UTC day of now, and then now is stored for it.
 */
package com.google.firebase.n;

import android.content.Context;
import android.content.SharedPreferences;

public class g_2 {
    private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
    private static final String GLOBAL_KEY = "global";
    private static final String TAG_KEY_PREFIX = "sdk:";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final SharedPreferences preferences;

    private g_2(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** getInstance(context) */
    public static g_2 a(Context context) {
        return new g_2(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    /** shouldSendSdkHeartBeat(tag, now) */
    public boolean d(String tag, long now) {
        return dueToday(TAG_KEY_PREFIX + tag, now);
    }

    /** shouldSendGlobalHeartBeat(now) */
    public boolean c(long now) {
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
