/*
 * Turns an image file into a 512x512 WebP sticker, either animated or static. convertToSticker
 * sniffs the format with Glide's header parsers; GIF, animated WebP and APNG sources with more
 * than one frame go through encodeAnimated, which repeatedly runs IOUtils.encodeFrames with a
 * FrameRenderer that letterboxes, merges and samples source frames. Everything else goes through
 * convertStatic, which letterboxes a single decoded bitmap and saves it with IOUtils.saveWebp.
 * isAnimated reuses the same detection without converting anything.
 */
package com.valratix.wautils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.WebpHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.github.penfeizhou.animation.apng.decode.APNGParser;
import com.github.penfeizhou.animation.io.StreamReader;
import com.valratix.imgio.IOUtils;
import com.valratix.wautils.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class StickerConverter {
    /**
     * Per-frame callback for IOUtils.encodeFrames: each draw call paints one output frame on the
     * supplied canvas and returns its duration, or -1 to end the animation.
     */
    static class FrameRenderer implements IOUtils.FrameDrawer
    {
        final FrameSource source;
        /**
         * Number of output frames drawn so far; it also sets the sampling target in draw.
         */
        int frameIndex = 0;
        int totalDuration = 0;
        final int frameCount;
        /**
         * Source frames per output frame; 1 keeps every frame, 2 keeps about every second one.
         */
        final float frameSample;

        FrameRenderer(FrameSource source, int frameCount, float frameSample) {
            this.source = source;
            this.frameCount = frameCount;
            this.frameSample = frameSample;
        }

        /**
         * Advances the source, merges skipped frames into one duration, letterboxes the bitmap and
         * updates the counters; the encoder keeps calling it until it returns -1.
         */
        @Override
        public int draw(Canvas canvas) throws FileNotFoundException {
            // Stops once the source sits at its last frame, so that frame is never advanced past.
            if (source.getFrameIndex() >= frameCount - 1) {
                Logger.debug("Sticker: converted " + frameIndex + " frames, total duration is "
                        + totalDuration);
                return -1;
            }

            source.nextFrame();
            Bitmap frame = source.getFrame();
            if (frame == null) {
                throw new FileNotFoundException("No frame " + source.getFrameIndex());
            }

            // Starts from the duration of the frame actually drawn; skipped frames add to it so
            // the total playback time is kept.
            int duration = source.getFrameDuration();

            // skip source frames until the sample position and the minimum duration are reached
            int idx = source.getFrameIndex() + 1;
            // Trace with frameSample 2 and the source at index 0 for output frame 0: idx is 1,
            // which is below 2, so one frame is skipped and the source ends at 1; the next call
            // advances to 2, idx 3 is below 4, and the source ends at 3. The duration < 8 test
            // keeps merging very short frames even once the sample target is met, and idx <
            // frameCount stops at the end.
            while  ( (idx < (frameIndex + 1) * frameSample || duration < 8)
                    && idx < frameCount) {
                idx++;
                source.nextFrame();
                int dur = source.getFrameDuration();
                source.getFrame();
                Logger.debug("Sticker: skip src frame " + source.getFrameIndex() + ", duration " + dur);
                duration += dur;
            }

            // Ends the animation before the summed durations reach 10000, dropping this frame.
            if (totalDuration + duration >= 10000) {
                Logger.warn("Sticker: too long");
                return -1;
            }

            // Only the last merged frame can still be under 8 here, because the loop ran out of
            // source frames.
            if (duration < 8) {
                Logger.warn("Sticker: last frame too short, use 8");
                duration = 8;
            }

            // Fits the frame inside 512x512 keeping its aspect ratio; a 600x300 frame gives h =
            // 256 and ofs = 128, so d becomes (0, 128, 512, 384), while a 300x600 frame is centred
            // horizontally the same way and a square one fills the canvas.
            Rect s = new Rect(0, 0, frame.getWidth(), frame.getHeight());
            Rect d = new Rect(0, 0, 512, 512);
            if (s.width() > s.height()) {
                int h = 512 * s.height() / s.width();
                int ofs = (512 - h) / 2;
                d.top += ofs;
                d.bottom -= ofs;
            } else {
                int w = 512 * s.width() / s.height();
                int ofs = (512 - w) / 2;
                d.left += ofs;
                d.right -= ofs;
            }
            // Clears the canvas first so pixels from the previous frame do not show through
            // transparent areas of this one.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(frame, s, d, new Paint());

            // the last frame gets a red pixel in the top left corner
            if (source.getFrameIndex() >= frameCount - 1) {
                Paint red = new Paint();
                red.setStyle(Paint.Style.FILL);
                red.setColor(Color.RED);
                canvas.drawPoint(1, 1, red);
            }
            // The bitmap is released here after drawing, so a source must hand out a bitmap the
            // renderer may recycle.
            frame.recycle();
            Logger.debug("Sticker: dst frame " + frameIndex + ", duration " + duration + ", src frame " + source.getFrameIndex());
            frameIndex++;
            totalDuration += duration;
            return duration;
        }
    }

    /**
     * Returns true only when an animated sticker was written; a static result, including a
     * one-frame GIF, WebP or APNG, returns false. A failed type sniff yields UNKNOWN and falls
     * through to the static path.
     */
    public static boolean convertToSticker(Context context, File srcFile, File dstFile) throws IOException {
        switch (detectImageType(srcFile)) {
            case GIF: {
                FrameSource.GlideGifFrames source = new FrameSource.GlideGifFrames(srcFile, context);
                try {
                    if (source.getFrameCount() <= 1) {
                        convertStatic(srcFile, dstFile);
                        source.clear();
                        return false;
                    } else {
                        encodeAnimated(source, dstFile);
                        return true;
                    }
                }
                finally {
                    source.clear();
                }
            }
            case WEBP:
            case WEBP_A: {
                // The WebP header is read separately to tell animated from still WebP, because
                // both report as WEBP or WEBP_A.
                FileInputStream ins = new FileInputStream(srcFile);
                WebpHeaderParser.WebpImageType webp;
                try {
                    webp = WebpHeaderParser.getType(ins, Glide.get(context).getArrayPool());
                } finally {
                    ins.close();
                }
                boolean animated = WebpHeaderParser.isAnimatedWebpType(webp);
                Logger.debug("Sticker: animatedWebp:" + animated);

                if (animated) {
                    FrameSource.GlideWebpFrames source = new FrameSource.GlideWebpFrames(srcFile, context);
                    try {
                        if (source.getFrameCount() <= 1) {
                            convertStatic(srcFile, dstFile);
                            source.clear();
                            return false;
                        } else {
                            encodeAnimated(source, dstFile);
                            return true;
                        }
                    }
                    finally {
                        source.clear();
                    }
                } else {
                    convertStatic(srcFile, dstFile);
                    return false;
                }
            }
            case PNG:
            case PNG_A: {
                // APNG detection needs the file path; a plain PNG takes the static path.
                boolean animated = APNGParser.isAPNG(srcFile.getAbsolutePath());
                Logger.debug("Sticker: animatedPng:" + animated);
                if (animated) {
                    // Animated PNGs are decoded by FrameSource.NativeWebpFrames; like the other
                    // kinds, one frame or none takes the static path.
                    FrameSource.NativeWebpFrames source = new FrameSource.NativeWebpFrames(srcFile);
                    try {
                        if (source.getFrameCount() <= 1) {
                            convertStatic(srcFile, dstFile);
                            return false;
                        }
                        encodeAnimated(source, dstFile);
                        return true;
                    }
                    finally {
                        source.clear();
                    }
                } else {
                    convertStatic(srcFile, dstFile);
                    return false;
                }
            }
            // Formats with no animation handling, such as JPEG or UNKNOWN, are decoded as one
            // bitmap.
            default: {
                convertStatic(srcFile, dstFile);
                return false;
            }
        }
    }

    /**
     * Returns UNKNOWN when the file cannot be opened or read, and always closes the stream it
     * opened.
     */
    private static ImageHeaderParser.ImageType detectImageType(File file) {
        FileInputStream fis = null;
        ImageHeaderParser.ImageType type = ImageHeaderParser.ImageType.UNKNOWN;
        try {
            fis = new FileInputStream(file);
            DefaultImageHeaderParser parser = new DefaultImageHeaderParser();
            type = parser.getType(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return type;
    }

    /**
     * A GIF counts as animated regardless of frame count, unlike convertToSticker, which converts
     * a one-frame GIF statically; WebP and PNG are checked by their headers, and any read failure
     * counts as not animated.
     */
    public static boolean isAnimated(Context context, File file) {
        ImageHeaderParser.ImageType type = detectImageType(file);
        if (type == ImageHeaderParser.ImageType.GIF) {
            return true;
        }
        if (type == ImageHeaderParser.ImageType.WEBP || type == ImageHeaderParser.ImageType.WEBP_A) {
            boolean animated;
            FileInputStream ins = null;
            try {
                ins = new FileInputStream(file);
                WebpHeaderParser.WebpImageType webp = null;
                webp = WebpHeaderParser.getType(ins, Glide.get(context).getArrayPool());
                animated = WebpHeaderParser.isAnimatedWebpType(webp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                animated = false;
            } catch (IOException e) {
                e.printStackTrace();
                animated = false;
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return animated;
        }
        if (type == ImageHeaderParser.ImageType.PNG || type == ImageHeaderParser.ImageType.PNG_A) {
            boolean animated;
            FileInputStream ins = null;
            try {
                ins = new FileInputStream(file);
                animated = APNGParser.isAPNG(new StreamReader(ins));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                animated = false;
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return animated;
        }
        return false;
    }

    /**
     * Calls reset before each pass because encodeAnimated may encode the same source several times
     * and convertToSticker has already queried it; each pass overwrites dstFile.
     */
    private static void encodeFrames(FrameSource source, float sample, File dstFile) {
        source.reset();
        int frameCount = source.getFrameCount();
        Logger.debug("Sticker: frameCount:" + frameCount + " frameSample:" + sample);
        FrameRenderer renderer = new FrameRenderer(source, frameCount, sample);
        IOUtils.encodeFrames(512, 512, 20, dstFile.getAbsolutePath(), renderer);
    }

    /**
     * Encodes at increasing frameSample values until the output drops below 500 * 1024 bytes; if
     * no value gets there, the output of the last pass is kept.
     */
    static void encodeAnimated(FrameSource source, File dstFile) throws FileNotFoundException {
        long time = System.nanoTime();
        int loopCount = source.getFrameCount();
        Logger.debug("Sticker: loop count:" + loopCount);

        // With 10 source frames the samples tried are 1 to 5; with 2 or 3 frames only sample 1 is
        // tried.
        for (float sample = 1; sample <= (loopCount / 2.f); sample += 1.) {
            encodeFrames(source, sample, dstFile);
            // A missing or empty output means the encoder failed, which is reported as
            // FileNotFoundException so callers see a single IOException type.
            if (!dstFile.exists() || dstFile.length() == 0) {
                Logger.warn("Sticker: bad conversion " + dstFile.getAbsolutePath());
                throw new FileNotFoundException("bad conversion " + dstFile.getAbsolutePath());
            }
            if (dstFile.length() < 500 * 1024) {
                break;
            } else {
                Logger.debug("Sticker: converted to " + dstFile.getAbsolutePath() + " " + dstFile.length() + "bytes, with frame sample " + sample + ", too large file");
            }
        }

        time = System.nanoTime() - time;
        Logger.debug("Sticker: converted to " + dstFile.getAbsolutePath() + " " + dstFile.length() + "bytes " + TimeUnit.NANOSECONDS.toMillis(time) + "ms");
    }

    /**
     * Decodes the whole file, optionally keys out white, letterboxes into a 512x512 ARGB_8888
     * bitmap and writes WebP; an undecodable file throws FileNotFoundException.
     */
    static void convertStatic(File srcFile, File dstFile) throws FileNotFoundException {
        Bitmap src = BitmapFactory.decodeFile(srcFile.getAbsolutePath());
        if (src == null) {
            throw new FileNotFoundException("cannot decode file " + srcFile.getAbsolutePath());
        }

        // a white top left pixel makes every white pixel transparent
        if (src.getPixel(0, 0) == Color.WHITE) {
            int width = src.getWidth();
            int height = src.getHeight();
            int length = width * height;
            int[] pixels = new int[length];
            src.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int x = 0; x < length; x++) {
                // Only exact opaque white (0xFFFFFFFF) is replaced; near-white and
                // semi-transparent white pixels are kept.
                if (pixels[x] == Color.WHITE) {
                    pixels[x] = Color.TRANSPARENT;
                }
            }
            src.recycle();
            // The keyed pixels become a new ARGB_8888 bitmap, which gives the copy an alpha
            // channel whatever the decoded config was.
            src = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }

        // Same letterbox arithmetic as FrameRenderer.draw, so static and animated stickers are
        // placed alike.
        Bitmap dst = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        Rect s = new Rect(0, 0, src.getWidth(), src.getHeight());
        Rect d = new Rect(0, 0, 512, 512);
        if (s.width() > s.height()) {
            int h = 512 * s.height() / s.width();
            int ofs = (512 - h) / 2;
            d.top += ofs;
            d.bottom -= ofs;
        } else {
            int w = 512 * s.width() / s.height();
            int ofs = (512 - w) / 2;
            d.left += ofs;
            d.right -= ofs;
        }

        canvas.drawBitmap(src, s, d, new Paint());
        src.recycle();
        IOUtils.saveWebp(dst, 102400, 30, dstFile);
        dst.recycle();
    }
}
