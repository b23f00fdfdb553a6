/*
 * Reads and writes app flags and saved screen positions in the default SharedPreferences. Flags
 * default to false and coordinates to 100 when nothing has been stored. Setters use commit, which
 * writes to disk synchronously on the calling thread.
 */
package com.valratix.images.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    private static final String IS_NOTIFY = "IS_NOTIFY";      // 是否打开通知栏
    private static final String IS_RATE = "IS_RATE";          // 是否已经评价了App
    private static final String IS_SHOW_WINDOW = "IS_SHOW_WINDOW"; // 是否显示了UI界面
    private static final String ICON_POS_X = "ICON_POS_X";    // icon位置 x坐标
    private static final String ICON_POS_Y = "ICON_POS_Y";    // icon位置 y坐标

    public static boolean isNotifyEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_NOTIFY, false);
    }

    public static boolean isRateEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_RATE, false);
    }

    public static void setRateEnabled(Context context, boolean isRate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_RATE, isRate).commit();
    }

    public static boolean isShowWindowEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_SHOW_WINDOW, false);
    }

    public static void setShowWindowEnabled(Context context, boolean isShowWindow) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_SHOW_WINDOW, isShowWindow).commit();
    }


    /**
     * Each coordinate that was never saved comes back as 100, so a fresh install gets (100, 100).
     */
    public static Point getIconPosition(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return new Point(pref.getInt(ICON_POS_X, 100), pref.getInt(ICON_POS_Y, 100));
    }

    public static void setIconPosition(Context context, int x,  int y) {
        // Both coordinates go in one edit, so they are committed together.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(ICON_POS_X, x).putInt(ICON_POS_Y, y).commit();
    }


    //按key存取的位置
    public static Point getPositionFor(Context context, String key) {
        // Builds keys by suffix. For example, key "menu" reads menu_x and menu_y, each defaulting
        // to 100.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return new Point(pref.getInt(key + "_x", 100), pref.getInt(key + "_y", 100));
    }

    /**
     * Uses the same key_x and key_y scheme as getPositionFor, so whatever is saved under a key is
     * read back there.
     */
    public static void setPositionFor(Context context, String key, int x, int y) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(key + "_x", x).putInt(key + "_y", y).commit();
    }
}
