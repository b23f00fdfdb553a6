/*
 * Launches MainActivity under Robolectric and checks what the main screen shows at start: the
 * package strip's button count and how many stickers the first package's grid holds.
 */
package com.valratix.images;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    @Test
    public void mainScreenShowsTheStripAndTheFirstPackage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.stickergridview_grid);
        // The adapter may fill after setup returns, so the looper is driven until it has items
        // before anything is counted.
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0);

        LinearLayout strip = activity.findViewById(R.id.cs_mypackage_horizontal_scroll_packages);
        // The strip holds 24 package buttons and the first package 54 stickers.
        assertEquals(24, strip.getChildCount());
        assertEquals(54, grid.getAdapter().getCount());
    }
}
