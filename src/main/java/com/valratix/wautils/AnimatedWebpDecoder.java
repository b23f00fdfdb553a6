package com.valratix.wautils;

import android.graphics.Bitmap;

import java.nio.Buffer;

/**
 * Adds per-frame access on top of the base decoder; the constructor calls n() once after super.
 */
public class AnimatedWebpDecoder extends e.a.a.a.a.a.b {

    public AnimatedWebpDecoder(String fileName) {
        super(new e.a.a.a.e.a(fileName), null);
        n();
    }

    private e.a.a.a.b.a<?, ?> getFrameAt(int index) {
        return index >= 0 && index < d.size() ? d.get(index) : null;
    }

    public void advanceFrame() {
        // Wraps to frame 0 after the last frame, so nextFrame loops the animation.
        if (++e_4 >= d.size()) {
            e_4 = 0;
        }
        e.a.a.a.b.a<?, ?> frame = getFrameAt(e_4);
        if (frame != null) {
            C(frame);
        }
    }

    public int getFrameIndex() {
        return e_4;
    }

    public int getDelayAt(int index) {
        // Throws for an index outside 0..count-1, including -1 right after resetFrame.
        return d.get(index).f;
    }

    public int getCurrentDelay() {
        return getDelayAt(e_4);
    }

    public Bitmap getCurrentBitmap() {
        ((Buffer) n).rewind();
        // The bitmap is the bounds divided by t() on both sides and filled from buffer n, which is
        // rewound first because the copy reads from its position.
        Bitmap bitmap = Bitmap.createBitmap(n().width() / t(), n().height() / t(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(n);
        return bitmap;
    }

    public void resetFrame() {
        // -1 means the next advanceFrame lands on frame 0.
        e_4 = -1;
    }

    public int getFrameCount() {
        return d.size();
    }
}
