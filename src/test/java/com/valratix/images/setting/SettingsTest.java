/*
 * Walks from MainActivity's gear to the settings screen and checks each row. The popup-icon row
 * toggles its checkbox and the stored flag, and starts or stops FastService. The store rows open
 * their links, with a web fallback when no store app resolves. The share row wraps a text share,
 * and the edit row opens the editor. Close and Back each bring MainActivity to the front and
 * finish. Every step reads the intents recorded by Robolectric's shadows.
 */
package com.valratix.images.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.valratix.images.MainActivity;
import com.valratix.images.R;
import com.valratix.images.TestSupport;
import com.valratix.images.config.StoreLinks;
import com.valratix.images.setting.edit.EditActivity;
import com.valratix.images.util.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    /** main -> gear -> settings: each row does its job; close and Back bring main to the front. */
    @Test
    public void settingsRowsFromTheGear() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.set_layout_go).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        // Built from the intent main sent, so the screen receives the same extras.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        ShadowApplication app = shadowOf(settings.getApplication());

        CheckBox box = settings.findViewById(R.id.settings_popup_icon_checkbox);
        // Starts unchecked because a fresh test has no stored flag.
        assertFalse(box.isChecked());
        settings.findViewById(R.id.settings_popup_icon_row).performClick();
        assertTrue(box.isChecked());
        assertTrue(PreferenceHelper.isShowWindowEnabled(settings));
        // Service starts and stops are recorded on the application shadow, not on the activity's.
        assertEquals(FastService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        settings.findViewById(R.id.settings_popup_icon_row).performClick();
        assertFalse(box.isChecked());
        assertFalse(PreferenceHelper.isShowWindowEnabled(settings));
        assertEquals(FastService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        assertEquals(StoreLinks.marketAppDetailsUrl, started(settings, R.id.settings_rate_row).getDataString());
        assertEquals(StoreLinks.developerPageUrl, started(settings, R.id.settings_more_row).getDataString());
        assertEquals(StoreLinks.otherAppUrl, started(settings, R.id.settings_wa_row).getDataString());
        // The tell-a-friend row starts a chooser, and the share intent it wraps carries the text.
        Intent share = started(settings, R.id.settings_tell_a_friend_row)
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(settings.getString(R.string.tell_a_friend_sms), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(EditActivity.class.getName(),
                started(settings, R.id.settings_edit_row).getComponent().getClassName());

        // no store app: rate falls back to the web page
        app.checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.webAppDetailsUrl)), browser);
        assertEquals(StoreLinks.webAppDetailsUrl, started(settings, R.id.settings_rate_row).getDataString());
        // Switched off again so the later starts are recorded without needing a resolver.
        app.checkActivities(false);

        assertMainToFront(started(settings, R.id.settings_close_btn));
        assertTrue(settings.isFinishing());

        // Back on a fresh settings screen, which shows the stored state
        PreferenceHelper.setShowWindowEnabled(settings, true);
        // Reuses the first intent, so the checked box can only come from the stored flag, not from
        // the earlier screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.settings_popup_icon_checkbox)).isChecked());
        // Only a key-down is dispatched; no key-up follows.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertMainToFront(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    /**
     * Clicks the row and returns the next recorded start. It returns null if the row started
     * nothing, which makes the callers' reads fail.
     */
    private static Intent started(SettingActivity settings, int rowId) {
        settings.findViewById(rowId).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Masks the flag, so other flags on the intent are allowed.
     */
    private static void assertMainToFront(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }
}
