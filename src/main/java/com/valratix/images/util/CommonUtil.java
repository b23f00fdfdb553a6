/*
 * Static helpers for the app: logging one analytics event with a single string extra, copying a
 * raw resource into the cache directory, building a two-button dialog, dp-to-pixel conversion, and
 * cache path lookups. The cache and dpToPx helpers read BaseActivity.appContext, so that static
 * must be set before they run. Display density is read once and then kept in a static field for
 * later conversions.
 */
package com.valratix.images.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valratix.images.R;
import com.valratix.images.controller.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtil {

    /**
     * Zero until getDensity first runs; after that, every conversion reuses this value.
     */
    public static float density;

    /**
     * Logs eventName to Firebase Analytics with one string extra. The extra goes under extraName,
     * or under "value" when extraName is null. Any exception is printed and swallowed, so callers
     * never see a logging failure.
     */
    public static void logAnalyticsEvent(Context context, String eventName, String extraName, String... values) {
        try {
            if (extraName == null) {
                extraName = "value";
            }
            Bundle bundle = new Bundle();
            // With no values, nothing is logged at all.
            if (values.length == 0) return;
            String value = "";
            // Each pass replaces value, so the extra holds the last value with " : " appended; for
            // example, values "a", "b" give "b : ".
            for (String str : values) {
                value = str + " : ";
            }
            bundle.putString(extraName, value);
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The caller owns both streams: they are
     * neither flushed nor closed here.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int i = 0;
        while (true) {
            if ((i = input.read(buffer)) == -1)
                return;
            // Writes only the i bytes just read, since the last chunk is usually shorter than the
            // buffer.
            output.write(buffer, 0, i);
        }
    }

    /**
     * Writes a raw resource to a fixed-name cache file and returns that file, or returns null if
     * any step throws. Resources are opened through BaseActivity.appContext.
     */
    public static File copyRawResourceToCache(Context context, int resourceId, String itemName) {
        OutputStream os = null;
        InputStream is = null;
        String fileName = "";
        File newFile = null;
        String fileNameWithOutExt = "";
        // For example, "ali_cat" maps to cutestickers_gif.gif and "heart" maps to
        // cutestickers.png, so each call replaces the previous copy of its kind.
        if (itemName.startsWith("ali_") || itemName.startsWith("n26n_")) {
            fileNameWithOutExt = "cutestickers_gif";
            fileName = fileNameWithOutExt + ".gif";
        } else {
            fileNameWithOutExt = "cutestickers";
            fileName = fileNameWithOutExt + ".png";
        }
        File folder = new File(getCacheDirPath());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // getCacheDirPath ends in a slash, so plain concatenation forms the full path.
        String filePath = getCacheDirPath() + fileName;
        newFile = new File(filePath);
        // Removes any earlier copy, so the file is created afresh.
        if (newFile.exists()) {
            newFile.delete();
        }
        try {
            is = BaseActivity.appContext.getResources().openRawResource(resourceId);
            newFile.createNewFile();
            os = new FileOutputStream(filePath);//将资源文件写入缓存目录中的filePath
            copyStream(is, os);
            // Nulling is after closing lets the finally block skip a second close.
            is.close();
            is = null;
            os.flush();
            os.close();
            return newFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths and closes whatever stream an exception left open.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, because the try returns on success.
        return null;
    }


    /**
     * Returns null without building anything when the context is null or a finishing Activity;
     * otherwise it returns the dialog without showing it. A null or non-positive id means "not
     * given". The image, title and content views are filled only when given, and both buttons
     * dismiss the dialog before calling their listener.
     */
    public static Dialog createCommonDialog(Context context, Integer imageResId, String title, String content, Integer okTextId, DialogInterface.OnClickListener okListener, Integer cancelTextId, DialogInterface.OnClickListener cancelListener) {
        Dialog dialog = null;
        if (!isActivityAlive(context)) {
            return dialog;
        }
        dialog = new Dialog(context, R.style.TransparentDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.v4_common_dialog);
        if (imageResId != null && imageResId > 0) {
            ImageView img = dialog.findViewById(R.id.common_dialog_image_view);
            img.setImageResource(imageResId);
            img.setVisibility(View.VISIBLE);
        }
        if (!isEmpty(title)) {
            TextView titleText = dialog.findViewById(R.id.common_dialog_title_text);
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }

        if (!isEmpty(content)) {
            TextView contentText = dialog.findViewById(R.id.common_dialog_content_text);
            // Content gets a fixed size and grey colour, plus 9dp vertical padding on its area
            // when the layout has that area.
            contentText.setTextSize(15.67f);
            contentText.setTextColor(Color.parseColor("#696969"));
            LinearLayout content_layout = dialog.findViewById(R.id.common_dialog_content_area);
            if (content_layout != null) {
                content_layout.setPadding(0, DensityUtil.dpToPx(9), 0, DensityUtil.dpToPx(9));
            }
            contentText.setText(content);
            contentText.setVisibility(View.VISIBLE);
        }
        Button ok_btn = dialog.findViewById(R.id.common_dialog_ok_btn);

        if (okTextId != null && okTextId > 0) {
            ok_btn.setText(okTextId);
        }
        // Wired even without okTextId, so the button keeps the text the layout gives it.
        ok_btn.setOnClickListener(new PositiveClickListener(dialog, okListener));

        Button cancel_btn = dialog.findViewById(R.id.common_dialog_cancel_btn);
        if (cancelTextId != null && cancelTextId > 0) {
            cancel_btn.setText(cancelTextId);
            // The cancel handler is attached only here, since otherwise the button is gone.
            cancel_btn.setOnClickListener(new NegativeClickListener(dialog, cancelListener));
        } else {
            cancel_btn.setVisibility(View.GONE);
        }
        return dialog;
    }


    /**
     * False for null or a finishing Activity; any other context, such as an application context,
     * counts as alive.
     */
    private static boolean isActivityAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing();
        }
        return true;
    }


    /**
     * Deletes the direct entries of the cache directory and ignores each delete result;
     * File.delete leaves non-empty subdirectories in place.
     */
    public static void clearCacheFiles() {
        File cache = new File(getCacheDirPath());
        if (!cache.exists()) {
            return;
        }
        File[] fileList = cache.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            File item = fileList[i];
            item.delete();
        }
    }


    /**
     * Works only once BaseActivity.appContext is set.
     */
    public static int dpToPx(float dpValue) {
        return convertDpToPx(BaseActivity.appContext, dpValue);
    }

    public static int convertDpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 9dp at density 2.75 gives 24.75 + 0.5 = 25.25, so 25 px.
        return (int) (dpValue * getDensity(context) + 0.5f);
    }


    /**
     * The context is read only on the first call; after that, the cached density is returned
     * whatever context is passed.
     */
    public static float getDensity(Context context) {
        if (density <= 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * The high surrogate range sits directly below the low one, so this single span covers both
     * halves.
     */
    public static boolean isSurrogate(char ch) {
        return ch >= Character.MIN_HIGH_SURROGATE && ch <= Character.MAX_LOW_SURROGATE;
    }


    /**
     * A string of only spaces is not empty here.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Looks up a drawable by name in this app's package; returns 0 when none exists.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }


    /**
     * Returns an empty string when the cache directory is missing, so a file name appended to it
     * becomes a bare relative name.
     */
    public static String getCacheDirPath() {
        String cachePath = null;
        File cache = BaseActivity.appContext.getCacheDir();
        if (cache != null && cache.exists()) {
            cachePath = cache.getAbsolutePath() + "/";
        } else {
            cachePath = "";
        }
        return cachePath;
    }

    /**
     * Uses the same check as getCacheDirPath, but returns the full path of shape_cus.png inside
     * the cache directory.
     */
    public static String getShapeFilePath() {
        String cachePath = null;
        File cache = BaseActivity.appContext.getCacheDir();
        if (cache != null && cache.exists()) {
            cachePath = cache.getAbsolutePath() + "/shape_cus.png";
        } else {
            cachePath = "";
        }
        return cachePath;
    }

}
