package com.valratix.wautils;

import android.graphics.Bitmap;

import com.github.penfeizhou.animation.apng.decode.APNGDecoder;
import com.github.penfeizhou.animation.apng.io.APNGReader;
import com.github.penfeizhou.animation.apng.io.APNGWriter;
import com.github.penfeizhou.animation.decode.Frame;
import com.github.penfeizhou.animation.io.Reader;
import com.github.penfeizhou.animation.loader.FileLoader;

import java.io.IOException;
import java.nio.Buffer;

/**
 * Adds per-frame access on top of the base decoder; the constructor calls getBounds() once after
 * super.
 */
public class AnimatedWebpDecoder extends APNGDecoder {
    /**
     * The file reader that the frames are read from; it stays open until clear.
     */
    private APNGReader reader;

    public AnimatedWebpDecoder(String fileName) {
        super(new FileLoader(fileName), null);
        getBounds();
    }

    @Override
    protected APNGReader getReader(Reader source) {
        reader = super.getReader(source);
        return reader;
    }

    /**
     * Closes the file reader; the decoder reads no frame after this.
     */
    public void clear() {
        if (reader == null) return;
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Frame<APNGReader, APNGWriter> getFrameAt(int index) {
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }

    public void advanceFrame() {
        // Wraps to frame 0 after the last frame, so nextFrame loops the animation.
        if (++frameIndex >= frames.size()) {
            frameIndex = 0;
        }
        Frame<APNGReader, APNGWriter> frame = getFrameAt(frameIndex);
        if (frame != null) {
            renderFrame(frame);
        }
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public int getDelayAt(int index) {
        // Throws for an index outside 0..count-1, including -1 right after resetFrame.
        return frames.get(index).frameDuration;
    }

    public int getCurrentDelay() {
        return getDelayAt(frameIndex);
    }

    public Bitmap getCurrentBitmap() {
        ((Buffer) frameBuffer).rewind();
        // The bitmap is the bounds divided by getSampleSize() on both sides and filled from
        // frameBuffer, which is rewound first because the copy reads from its position.
        Bitmap bitmap = Bitmap.createBitmap(getBounds().width() / getSampleSize(), getBounds().height() / getSampleSize(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(frameBuffer);
        return bitmap;
    }

    public void resetFrame() {
        // -1 means the next advanceFrame lands on frame 0.
        frameIndex = -1;
    }

    public int getFrameCount() {
        return frames.size();
    }
}
