package com.valratix.images;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: launches the app as Robolectric does (the manifest's Application, then the launcher
 * activity), prints what the main screen shows and writes target/screenshot.png. Run it with
 * README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.stickergridview_grid);
        // Waits until the grid has laid out rows.
        TestSupport.idleUntil(() -> grid.getChildCount() > 0);
        // Real time passes because those threads are not on the main looper.
        Thread.sleep(1500); // Glide decodes the stickers on its own threads
        // The condition never holds, so this just runs queued main-thread work for as long as
        // idleUntil keeps trying.
        TestSupport.idleUntil(() -> false);
        LinearLayout strip = activity.findViewById(R.id.cs_mypackage_horizontal_scroll_packages);
        System.out.println("Package buttons in the strip: " + strip.getChildCount());
        System.out.println("Stickers in the grid: " + grid.getAdapter().getCount());

        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of 0 makes createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas); // the first draw starts Glide's cross-fades
        // One second lets the cross-fades finish; the second draw captures the final images.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(canvas);
        // target/ is relative to the working directory and must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
