package com.valratix.images;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the tests: waiting for the app's worker threads, and Glide's reset between tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (the app loads lists on its own threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idle plus 10 ms sleep, about two seconds. A timeout does not fail
        // here, so the caller's own assertions report a condition that never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, so that callbacks the worker posted just before
        // it are run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dispatches one touch event to the view, as a finger at (x, y) in its coordinates would. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. The event comes from
        // MotionEvent's pool, so it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Static state that outlives a test's Application: Glide and ViewTarget (BaseApplication sets
     * the tag id again in each new Application, which ViewTarget refuses once a tag was used), and
     * FileProvider's roots (each test has its own data folder).
     */
    public static void resetStaticState() throws Exception {
        Glide.tearDown();
        // Found by its private name, so a Glide that renames the field fails here with
        // NoSuchFieldException.
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.setBoolean(null, false);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
