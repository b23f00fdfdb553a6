/*
 * Encodes bitmaps as WebP. From API 26 it uses Bitmap.compress; below that it uses a native call
 * from the webpimgio library. saveWebp retries at falling quality until the file fits a byte
 * limit. encodeFrames draws frames one by one into a single bitmap: it gets a long handle from
 * dojob9, passes each frame with its duration to dojob5, then calls dojob7 with the output path.
 * LOCK serialises the native encoding.
 */
package com.valratix.imgio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IOUtils {
    static {
        // Runs when the class is first initialised; if the library cannot load, the class fails to
        // initialise.
        System.loadLibrary("webpimgio");
    }

    /**
     * Held around dojob1 in encodeWebp and around the whole of encodeFrames.
     */
    public static final Object LOCK = new Object();

    public native static void dojob3(Bitmap bitmap);

    public native static byte[] dojob1(Bitmap bitmap, int mRatio);

    public native static long dojob9(int width, int height, int fps);

    public native static void dojob5(long context, Bitmap bmp, int duration);

    public native static void dojob7(long context, String output);

    public static void saveWebp(Bitmap bitmap, int maxByte, int minQ, File dest) {
        // Removes any old file first, so a leftover can't remain when no quality fits.
        if (dest.exists()) {
            if (!dest.delete()) {
                Log.e("WebP", "failed to delete " + dest.getAbsolutePath());
            }
        }
        // lower the quality step by step until the file fits into maxByte
        for (int quality = 100; quality >= minQ; quality -= 5) {
            OutputStream os = null;
            try {
                os = new FileOutputStream(dest);
                encodeWebp(bitmap, quality, os);
                if (dest.length() > maxByte) {
                    if (!dest.delete()) {
                        Log.e("WebP", "failed to delete " + dest.getAbsolutePath());
                    }
                } else {
                    break;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void encodeWebp(Bitmap bitmap, int quality, OutputStream out) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out);
        } else {
            byte[] webp;
            synchronized (LOCK) {
                webp = dojob1(bitmap, quality);
            }
            try {
                // A write failure is only logged, so the caller is not told.
                out.write(webp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int encodeFrames(int w, int h, int fps, String output, FrameDrawer drawer) {
        synchronized (LOCK) {
            // The same bitmap is reused for every frame and keeps its pixels between draws, so the
            // drawer must paint each frame fully.
            final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            long context = dojob9(w, h, fps);

            int count = 0;
            while (true) {
                // If draw throws, duration stays 0, so the frame is still added with duration 0
                // and the loop goes on.
                int duration = 0;
                try {
                    duration = drawer.draw(canvas);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // a negative duration marks the end of the frames
                if (duration < 0) {
                    break;
                }
                dojob5(context, bitmap, duration);
                count++;
            }

            dojob7(context, output);

            // Recycled only after dojob7, so the bitmap stays valid for every native call that
            // uses it.
            bitmap.recycle();

            // The number of frames passed to dojob5, e.g. draws returning 40, 40, then -1 give 2.
            return count;
        }
    }

    /**
     * draw paints one frame and returns its duration, or a negative value to end the sequence.
     */
    public static interface FrameDrawer {
        public int draw(Canvas canvas) throws FileNotFoundException;
    }
}
