/*
 * Checks that the boot receiver posts one notification opening MainActivity when the IS_NOTIFY
 * preference is on and the action is BOOT_COMPLETED, and posts nothing otherwise. Each test sets
 * the preference and then calls the manifest's receiver directly through boot. It then reads back
 * what Robolectric's notification manager shadow recorded. The first test also checks that
 * setNotificationVisible with false clears the notification again.
 */
package com.valratix.images.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.valratix.images.MainActivity;
import com.valratix.images.R;
import com.valratix.images.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the same manager the receiver posts to, built per test instance, so each test sees
     * only its own posts.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    @Test
    public void bootPostsTheNotificationThatOpensMain() throws Exception {
        setNotify(true);
        boot(Intent.ACTION_BOOT_COMPLETED);

        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(R.drawable.notifiy_small_icon, n.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("open cute stickers app", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent must launch an activity, not a broadcast or a service.
        assertTrue(shadowOf(n.contentIntent).isActivity());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Called on a new receiver instance, so clearing cannot rely on state kept in the instance
        // that posted.
        new NotificationBootBroadcastReceiver().setNotificationVisible(app, false);
        assertEquals(0, notifications.size());
    }

    @Test
    public void nothingPostedWithTheFlagOffOrForAnotherAction() throws Exception {
        setNotify(false);
        boot(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(0, notifications.size());

        setNotify(true);
        // The preference is on but the action differs. The receiver itself must filter, because
        // boot hands it whatever action it is given.
        boot(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        assertEquals(0, notifications.size());
    }

    private void setNotify(boolean on) {
        // commit writes synchronously, so the receiver reads the new value right after on the same
        // thread.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_NOTIFY", on).commit();
    }

    /**
     * Robolectric registers no manifest receivers in this build's binary-resources mode, so the
     * receiver the manifest declares for BOOT_COMPLETED is looked up and handed the intent.
     */
    private void boot(String action) throws Exception {
        // The query always uses BOOT_COMPLETED to find the receiver, whatever action is then
        // delivered; get(0) throws if none is declared.
        List<ResolveInfo> found = app.getPackageManager()
                .queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(found.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, new Intent(action));
    }
}
