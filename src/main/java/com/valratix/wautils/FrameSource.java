/*
 * Puts three animation decoders behind one interface, so callers can step through the frames of an
 * animated file and read each frame's bitmap and delay. NativeWebpFrames delegates to
 * AnimatedWebpDecoder, which renders each frame into its own frame buffer. GlideGifFrames and
 * GlideWebpFrames build Glide decoders that take frame memory from Glide's bitmap and array pools.
 * Each class also has a clear method outside the interface that releases its decoder.
 */
package com.valratix.wautils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.integration.webp.WebpImage;
import com.bumptech.glide.integration.webp.decoder.WebpDecoder;
import com.bumptech.glide.integration.webp.decoder.WebpFrameCacheStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * After reset the index is -1: AnimatedWebpDecoder.resetFrame and Glide's resetFrameIndex both set
 * it there. So nextFrame has to run before the first getFrame or getFrameDuration, to move onto
 * frame 0.
 */
public interface FrameSource {
    Bitmap getFrame();
    int getFrameCount();
    void reset();
    int getFrameIndex();
    void nextFrame();
    int getFrameDuration();

    class NativeWebpFrames implements FrameSource {
        final AnimatedWebpDecoder decoder;

        /**
         * The AnimatedWebpDecoder constructor already reads the file's bounds, so a bad path
         * surfaces here rather than on the first frame.
         */
        NativeWebpFrames(File src) {
            decoder = new AnimatedWebpDecoder(src.getAbsolutePath());
        }

        @Override
        public Bitmap getFrame() {
            // Each call copies the frame buffer into a new ARGB_8888 bitmap, which shows whichever
            // frame advanceFrame rendered last.
            return decoder.getCurrentBitmap();
        }

        @Override
        public int getFrameCount() {
            return decoder.getFrameCount();
        }

        @Override
        public void reset() {
            decoder.resetFrame();
        }

        @Override
        public int getFrameIndex() {
            return decoder.getFrameIndex();
        }

        @Override
        public void nextFrame() {
            // Moves past the last frame back to 0, then renders the new frame into the decoder's
            // buffer.
            decoder.advanceFrame();
        }

        @Override
        public int getFrameDuration() {
            // Reads frames.get(frameIndex), so the index must be on a real frame, which after
            // reset means one nextFrame call first.
            return decoder.getCurrentDelay();
        }

        public void clear() {
            decoder.clear();
        }
    }

    class GlideGifFrames implements FrameSource {
        final com.bumptech.glide.gifdecoder.StandardGifDecoder decoder;

        /**
         * Glide.get(ctx) supplies the shared pools that the GIF decoder reuses for frame bitmaps
         * and byte arrays.
         */
        GlideGifFrames(File src, Context ctx) {
            decoder = new com.bumptech.glide.gifdecoder.StandardGifDecoder(new com.bumptech.glide.load.resource.gif.GifBitmapProvider(com.bumptech.glide.Glide.get(ctx).getBitmapPool(),
                    com.bumptech.glide.Glide.get(ctx).getArrayPool()));
            FileInputStream is = null;
            try {
                is = new FileInputStream(src);
                // The whole file is handed to the decoder with its length cast to int. Only a
                // missing file is caught, and in that case the decoder is left without data.
                decoder.read(is, (int) src.length());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public Bitmap getFrame() {
            // getNextFrame renders the frame at the decoder's current index, which only nextFrame
            // moves.
            return decoder.getNextFrame();
        }

        @Override
        public int getFrameCount() {
            return decoder.getFrameCount();
        }

        @Override
        public void reset() {
            decoder.resetFrameIndex();
        }

        @Override
        public int getFrameIndex() {
            return decoder.getCurrentFrameIndex();
        }

        @Override
        public void nextFrame() {
            decoder.advance();
        }

        @Override
        public int getFrameDuration() {
            // getNextDelay gives the delay of the frame at the current index.
            return decoder.getNextDelay();
        }

        public void clear() {
            decoder.clear();
        }
    }

    class GlideWebpFrames implements FrameSource {
        WebpDecoder decoder;

        GlideWebpFrames(File src, Context ctx) {
            com.bumptech.glide.load.resource.gif.GifBitmapProvider pool = new com.bumptech.glide.load.resource.gif.GifBitmapProvider(com.bumptech.glide.Glide.get(ctx).getBitmapPool(),
                    com.bumptech.glide.Glide.get(ctx).getArrayPool());
            FileInputStream is = null;
            try {
                is = new FileInputStream(src);
                // The whole file is loaded into memory, because WebpImage.create parses a byte
                // array.
                byte[] datas = FileUtils.readBytes(is);
                // When readBytes returns null, decoder stays null for the life of this object.
                if (datas != null) {
                    // The same array backs both the parsed image and the wrapped ByteBuffer.
                    // Sample size 1 keeps full resolution, and ALL caches every decoded frame.
                    decoder = new WebpDecoder(pool, WebpImage.create(datas), ByteBuffer.wrap(datas), 1, WebpFrameCacheStrategy.ALL);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public Bitmap getFrame() {
            return decoder.getNextFrame();
        }

        @Override
        public int getFrameCount() {
            return decoder.getFrameCount();
        }

        @Override
        public void reset() {
            decoder.resetFrameIndex();
        }

        @Override
        public int getFrameIndex() {
            return decoder.getCurrentFrameIndex();
        }

        @Override
        public void nextFrame() {
            decoder.advance();
        }

        @Override
        public int getFrameDuration() {
            return decoder.getNextDelay();
        }

        public void clear() {
            decoder.clear();
        }
    }
}
