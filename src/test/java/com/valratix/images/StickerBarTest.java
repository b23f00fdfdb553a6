/*
 * Exercises MainActivity's sticker bar under Robolectric. It covers the package strip and the tabs
 * that swap the content area, and sending a sticker through a file provider content URI from the
 * preview dialog's buttons. It also covers starring by long press, the favourites tab, the options
 * menu and the back-key rating prompt. Helpers start the activity, wait for the grid to load, pick
 * a strip button and press buttons of the latest dialog from ShadowDialog;
 * TestSupport.resetStaticState runs after each test.
 */
package com.valratix.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valratix.images.config.StoreLinks;
import com.valratix.images.database.StickerDbHelper;
import com.valratix.images.module.ContentTab05View;
import com.valratix.images.module.StickerTabView;
import com.valratix.images.util.PreferenceHelper;
import com.valratix.images.widget.StickerInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerBarTest {
    private MainActivity activity;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    /**
     * Builds and resumes a new MainActivity, keeps it for the other helpers, and waits for its
     * grid.
     */
    private GridView start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return grid();
    }

    /** The grid now in the content area, once loaded. */
    private GridView grid() throws Exception {
        GridView grid = activity.findViewById(R.id.stickergridview_grid);
        // A tab switch puts a new grid in the content area, so callers fetch it again here instead
        // of keeping an older reference.
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    /**
     * The adapter's items are the widget StickerInfo, which carries resourceId and resourceName.
     */
    private static StickerInfo item(GridView grid, int i) {
        return (StickerInfo) grid.getAdapter().getItem(i);
    }

    /**
     * pkg is the strip child index; the click goes to the image button inside that child, not to
     * the child itself.
     */
    private void pick(int pkg) {
        ViewGroup strip = activity.findViewById(R.id.cs_mypackage_horizontal_scroll_packages);
        strip.getChildAt(pkg).findViewById(R.id.cs_mypackage_item_imgbtn).performClick();
    }

    /**
     * Only the most recently shown dialog is searched, so the button must belong to the dialog
     * just opened.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Taps sticker i, presses a send button and returns the chooser's inner intent. */
    private Intent send(GridView grid, int i, int button) throws Exception {
        // The clicked view is null, so the item click handling is checked without a row view.
        grid.performItemClick(null, i, i);
        ImageView preview = ShadowDialog.getLatestDialog().findViewById(R.id.preview_img);
        // The preview must show the very drawable resource of the tapped sticker.
        assertEquals(item(grid, i).resourceId, shadowOf(preview.getDrawable()).getCreatedFromResId());
        click(button);
        Intent inner = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", inner.getAction() + " " + inner.getType());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((inner.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = inner.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is served by the app's file provider authority, not by a file path.
        assertTrue(uri.toString().startsWith("content://com.valratix.images.fileprovider/"));
        try (InputStream sent = activity.getContentResolver().openInputStream(uri);
             InputStream raw = activity.getResources().openRawResource(item(grid, i).resourceId)) {
            // The shared file is compared byte for byte with the raw resource.
            assertArrayEquals(raw.readAllBytes(), sent.readAllBytes());
        }
        return inner;
    }

    @Test
    public void stripButtonShowsItsPackageAndTabsSwitchTheContent() throws Exception {
        GridView grid = start();
        // Strip button 1 holds 50 stickers named panda_0.png to panda_49.png, in that order.
        pick(1);
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 50);
        assertEquals(50, grid.getAdapter().getCount());
        for (int i = 0; i < 50; i++) {
            assertEquals("panda_" + i + ".png", item(grid, i).resourceName);
        }

        // The tabs used here: tab01 for packages, tab04 for stars; only one is selected at a time,
        // and each puts its own view first in the content area.
        View packages = activity.findViewById(R.id.emojidialog_tab01);
        View stars = activity.findViewById(R.id.emojidialog_tab04);
        ViewGroup content = activity.findViewById(R.id.emojidialog_content_layout);
        stars.performClick();
        TestSupport.idleUntil(stars::isSelected);
        assertTrue(content.getChildAt(0) instanceof StickerTabView && !packages.isSelected());
        packages.performClick();
        TestSupport.idleUntil(packages::isSelected);
        assertTrue(content.getChildAt(0) instanceof ContentTab05View && !stars.isSelected());
    }

    @Test
    public void tappingAStickerSendsItToEachChatApp() throws Exception {
        GridView grid = start();
        // The fourth button targets the default SMS app, so one is set first.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // Each of the first five buttons sends to its own fixed package.
        assertEquals("com.whatsapp", send(grid, 0, R.id.common_dialog_first_btn_layout).getPackage());
        assertEquals("com.facebook.orca", send(grid, 0, R.id.common_dialog_second_btn_layout).getPackage());
        assertEquals("com.instagram.android", send(grid, 0, R.id.common_dialog_third_btn_layout).getPackage());
        assertEquals("com.example.sms", send(grid, 0, R.id.common_dialog_fourth_btn_layout).getPackage());
        assertEquals("com.facebook.katana", send(grid, 0, R.id.common_dialog_fifth_btn_layout).getPackage());
        Uri png = send(grid, 0, R.id.common_dialog_sixth_btn_layout).getParcelableExtra(Intent.EXTRA_STREAM);
        // For a PNG sticker the sixth button shares a file named cutestickers.png.
        assertTrue(png.getPath().endsWith("/cutestickers.png"));

        // Strip button 5 holds stickers named ali_...; for its first sticker the sixth button
        // shares cutestickers_gif.gif with no target package, so the chooser is open to any
        // receiver.
        pick(5);
        // The adapter changes after the click, so this waits until its first item belongs to the
        // new package.
        TestSupport.idleUntil(() -> item(grid, 0) != null && item(grid, 0).resourceName.startsWith("ali_"));
        Intent gif = send(grid, 0, R.id.common_dialog_sixth_btn_layout);
        assertNull(gif.getPackage());
        assertTrue(gif.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("/cutestickers_gif.gif"));
    }

    @Test
    public void longPressStarsAStickerOnce() throws Exception {
        GridView grid = start();
        // A second helper on the same database reads what the activity stored.
        StickerDbHelper db = new StickerDbHelper(activity);
        // Long-pressing position 3 is handled and asks for confirmation; OK stars it, and it is
        // monkey_key_4.png, so names in this package count from 1.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(R.id.common_dialog_ok_btn);
        assertEquals("monkey_key_4.png", db.getKaomojiItems().get(0).resourceName);

        // A second long press on a starred sticker is refused: it returns false, opens no new
        // dialog and adds no second star.
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3));
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        assertEquals(1, db.getKaomojiItems().size());
    }

    /** Stars are listed in the order added; one whose drawable is gone can't be copied: no dialog. */
    @Test
    public void favouritesTabListsSendsAndRemovesStars() throws Exception {
        start();
        StickerDbHelper db = new StickerDbHelper(activity);
        // Three stars in this order; gone_1.png names no drawable.
        db.addKaomojiStar("panda_7.png");
        db.addKaomojiStar("gone_1.png");
        db.addKaomojiStar("ks_5.png");
        activity.findViewById(R.id.emojidialog_tab04).performClick();
        // grid() waits on the favourites grid that replaced the package grid.
        GridView grid = grid();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("panda_7.png", item(grid, 0).resourceName);
        assertEquals("ks_5.png", item(grid, 2).resourceName);
        assertEquals("com.whatsapp", send(grid, 0, R.id.common_dialog_first_btn_layout).getPackage());

        Dialog last = ShadowDialog.getLatestDialog();
        // Tapping the star without a drawable opens no dialog and starts nothing.
        grid.performItemClick(null, 1, 1);
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // In favourites a long press removes: after OK the list drops to two, gone_1.png moves to
        // the top, and the star leaves the database.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
        click(R.id.common_dialog_ok_btn);
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("gone_1.png", item(grid, 0).resourceName);
        assertFalse(db.hasKaomoji("panda_7.png"));
    }

    @Test
    public void optionsMenuRatesWithWebFallbackAndSharesTheApp() throws Exception {
        start();
        // action_settings is handled and opens the market URL first.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertEquals(StoreLinks.marketAppUrl, shadowOf(activity).getNextStartedActivity().getDataString());

        // A browser is registered only for the web URL, and activity checking is turned on; the
        // market intent then fails to resolve and the menu falls back to the web URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.webAppUrl));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(StoreLinks.webAppUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        // Turned off again so later starts in this test are not checked.
        shadowOf(activity.getApplication()).checkActivities(false);

        // Sharing the app sends the tell-a-friend text inside a chooser.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_this)));
        Intent inner = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.tell_a_friend_sms), inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksForARatingUntilRated() throws Exception {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed and shows the rating prompt.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView text = prompt.findViewById(R.id.common_dialog_title_text);
        assertEquals(activity.getString(R.string.please_rate), text.getText().toString());
        click(R.id.common_dialog_ok_btn);
        // After OK, PreferenceHelper.isRateEnabled is true and the market URL opens.
        assertTrue(PreferenceHelper.isRateEnabled(activity));
        assertEquals(StoreLinks.marketAppUrl, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // While that flag is true, back shows no new prompt.
        assertEquals(prompt, ShadowDialog.getLatestDialog());

        // With the flag cleared, back prompts again, and cancel finishes the activity.
        PreferenceHelper.setRateEnabled(activity, false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        click(R.id.common_dialog_cancel_btn);
        assertTrue(activity.isFinishing());
    }
}
