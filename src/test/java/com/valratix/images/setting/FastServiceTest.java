/*
 * Drives the floating-icon service through a whole cycle. Enabling the setting starts it, and a
 * chat app in front makes the icon appear. A drag stores a new spot for that package and a tap
 * opens MainActivity. Another app in front removes the icon, and disabling the setting stops it
 * for good. The test fakes the front task through the ActivityManager shadow and advances the main
 * looper's clock by hand, because the service polls on it. Window contents are read from the
 * WindowManager shadow.
 */
package com.valratix.images.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valratix.images.MainActivity;
import com.valratix.images.TestSupport;
import com.valratix.images.util.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FastServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    @Test
    public void iconFollowsTheChatAppDragsAndOpensMain() {
        PreferenceHelper.setShowWindowEnabled(app, true);
        FastService.refreshService(app);
        // refreshService only requests a start; the service is then built and started by hand on
        // the next line.
        assertEquals(FastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<FastService> service = Robolectric.buildService(FastService.class).create().startCommand(0, 1);
        idle(1000); // the platform lists no task: no icon, and the polling goes on
        assertEquals(0, windowViews().size());

        front("com.whatsapp", "com.whatsapp.Conversation");
        idle(3000); // the first poll after 1000 ms, then one every 500 ms: the icon is added once
        // (100, 100) is where the icon first appears while no spot is stored for the package.
        View icon = iconAt(100, 100);

        // A drag: the window follows the finger less its offset in the icon (10, 20) and, for y,
        // the 24 px status bar; the drop is stored for WhatsApp and opens nothing.
        TestSupport.touch(icon, MotionEvent.ACTION_DOWN, 110, 120);
        TestSupport.touch(icon, MotionEvent.ACTION_MOVE, 160, 200);
        TestSupport.touch(icon, MotionEvent.ACTION_UP, 160, 200);
        // Worked through: x is 160 − 110 = 50 and y is 200 − 120 − 24 = 56.
        assertEquals(new Point(50, 56), PreferenceHelper.getPositionFor(app, "com.whatsapp"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The finger moves only 5 and 6 px between down and up, which counts as a tap, so this
        // pair opens MainActivity.
        TestSupport.touch(icon, MotionEvent.ACTION_DOWN, 20, 20);
        TestSupport.touch(icon, MotionEvent.ACTION_UP, 25, 26);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // NEW_TASK is required because the start comes from a service context, not an activity.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        front("com.android.launcher", "com.android.launcher.Launcher");
        // One poll interval is enough for the icon to be removed once another app is in front.
        idle(500);
        assertEquals(0, windowViews().size());
        front("com.whatsapp", "com.whatsapp.Conversation");
        idle(500);
        // The icon returns at the spot the drag stored, not at the default.
        iconAt(50, 56);

        PreferenceHelper.setShowWindowEnabled(app, false);
        FastService.refreshService(app);
        assertEquals(FastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy(); // Robolectric runs no service on its own: the stop's onDestroy
        assertEquals(0, windowViews().size()); // the icon shown over the chat app goes with it
        front("com.whatsapp", "com.whatsapp.Conversation");
        // Long enough for several polls, and none of them may bring the icon back after the
        // destroy.
        idle(3000);
        assertEquals(0, windowViews().size());
    }

    private void front(String pkg, String cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, cls);
        // setTasks replaces the whole list, so only this task is reported as the front one.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Asserts there is exactly one window view and that it sits at (x, y) by its layout params,
     * then returns it for touches.
     */
    private View iconAt(int x, int y) {
        List<View> views = windowViews();
        assertEquals(1, views.size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(new Point(x, y), new Point(params.x, params.y));
        return views.get(0);
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void idle(long ms) {
        // idleFor moves the paused looper's clock forward, so delayed posts falling inside the
        // span run in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
