/*
 * Tests the shape screen, which stamps a sticker along a chosen outline and saves the result as a
 * 480-pixel-wide PNG. shapeScreen builds the activity and waits until the shape view has a width.
 * drawn renders the view once to an offscreen bitmap, and the tests compare that render with the
 * saved file. They also read the view's private spacing and scale fields and check the send
 * dialog's intents. lowestRow and inkedColumns locate ink by scanning pixels, with opaque white as
 * empty.
 */
package com.valratix.images.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Telephony;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valratix.images.MainActivity;
import com.valratix.images.R;
import com.valratix.images.TestSupport;
import com.valratix.images.setting.ChatApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
public class ShapeActivityTest {
    /**
     * The order matters: each index equals the view's shape type, from 0 for the heart to 4 for
     * the second smiley, as the selection test checks.
     */
    private static final int[] SHAPE_BUTTONS = {R.id.shape_menubar_heart_btn, R.id.shape_menubar_star_btn,
            R.id.shape_menubar_star2_btn, R.id.shape_menubar_smile_btn, R.id.shape_menubar_smile2_btn};

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    /**
     * Layout can finish after setup, so waiting on the width keeps bitmap sizes and scale ratios
     * from being built on zero.
     */
    private static ShapeActivity shapeScreen(Intent intent) throws InterruptedException {
        ShapeActivity activity = Robolectric.buildActivity(ShapeActivity.class, intent).setup().get();
        View view = activity.findViewById(R.id.shapeView);
        TestSupport.idleUntil(() -> view.getWidth() > 0);
        return activity;
    }

    /** What showing the screen does before a tap: the view draws itself once. */
    private static SpView drawn(ShapeActivity activity) {
        SpView view = activity.findViewById(R.id.shapeView);
        // The bitmap takes the view's own size; a zero size would make createBitmap throw, hence
        // the wait in shapeScreen.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view;
    }

    /** The lowest row holding a pixel that matches, or -1. */
    private static int lowestRow(Bitmap bitmap, IntPredicate ink) {
        // Scans bottom-up, so the first match is the lowest row; a bitmap with no match returns
        // -1.
        for (int y = bitmap.getHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (ink.test(bitmap.getPixel(x, y))) {
                    return y;
                }
            }
        }
        return -1;
    }

    /** The leftmost and rightmost columns holding a pixel that isn't white. */
    private static int[] inkedColumns(Bitmap bitmap) {
        int first = -1;
        int last = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Any value other than opaque white counts as ink, including a fully transparent
                // pixel.
                if (bitmap.getPixel(x, y) != 0xffffffff) {
                    first = first < 0 ? x : first;
                    last = x;
                    // Only whether a column has ink matters, so its scan stops at the first hit.
                    break;
                }
            }
        }
        return new int[]{first, last};
    }

    private static float field(SpView view, String name) throws Exception {
        Field field = SpView.class.getDeclaredField(name);
        field.setAccessible(true);
        // Reads a private float by name; renaming the field makes this throw NoSuchFieldException.
        return field.getFloat(view);
    }

    @Test
    public void seventhButtonMakesAShapeImageAndSendsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.stickergridview_grid);
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0);
        // Clicking the grid's first item opens the sticker dialog, whose seventh button leads to
        // the shape screen.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_seventh_btn_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShapeActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the chosen sticker's drawable id, read with 0 as the default when it
        // is missing.
        assertEquals(R.drawable.monkey_key_1, intent.getIntExtra("src_bp_id", 0));

        ShapeActivity activity = shapeScreen(intent);
        // Kept before sending, so the dialog shown after the send can be told apart from it.
        Dialog stickerDialog = ShadowDialog.getLatestDialog();
        drawn(activity);
        activity.findViewById(R.id.shape_send_btn).performClick();

        File png = new File(activity.getCacheDir(), "shape_cus.png");
        Bitmap image = BitmapFactory.decodeFile(png.getPath());
        assertEquals(480, image.getWidth());
        // The corner pixel is expected to be opaque white, the image's background.
        assertEquals(0xffffffff, image.getPixel(0, 0));
        // A colour taken from inside the sticker must appear in the saved image; lowestRow above 0
        // means it was found below the top row.
        int stickerColour = BitmapFactory.decodeResource(activity.getResources(), R.drawable.monkey_key_1).getPixel(32, 32);
        assertTrue(lowestRow(image, p -> p == stickerColour) > 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotEquals(stickerDialog, dialog);
        assertTrue(dialog.isShowing());
        ImageView preview = dialog.findViewById(R.id.preview_img);
        assertEquals(480, preview.getDrawable().getIntrinsicWidth());
        // The preview dialog hides its seventh button, the one that leads back to this screen.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.common_dialog_seventh_btn_layout).getVisibility());

        int[] buttons = {R.id.common_dialog_first_btn_layout, R.id.common_dialog_second_btn_layout,
                R.id.common_dialog_third_btn_layout, R.id.common_dialog_fourth_btn_layout,
                R.id.common_dialog_fifth_btn_layout, R.id.common_dialog_sixth_btn_layout};
        String[] packages = {ChatApp.WHATSAPP.packageName, ChatApp.FACEBOOK_MESSENGER.packageName,
                ChatApp.INSTAGRAM.packageName, Telephony.Sms.getDefaultSmsPackage(activity),
                ChatApp.FACEBOOK.packageName, null};
        for (int i = 0; i < buttons.length; i++) {
            dialog.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // Every button shares the same saved file through the FileProvider URI under its cache
            // path.
            assertEquals(Uri.parse("content://com.valratix.images.fileprovider/cache/shape_cus.png"),
                    send.getParcelableExtra(Intent.EXTRA_STREAM));
            // The read grant lets the receiving app open the content URI.
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(packages[i], send.getPackage());
        }
    }

    @Test
    public void exactlyTheTappedShapeButtonIsSelected() throws Exception {
        ShapeActivity activity = shapeScreen(new Intent());
        SpView view = activity.findViewById(R.id.shapeView);
        // -1: as the screen opens (heart); then each button in turn and the heart again.
        for (int tap : new int[]{-1, 1, 2, 3, 4, 0}) {
            if (tap >= 0) {
                activity.findViewById(SHAPE_BUTTONS[tap]).performClick();
            }
            // Tap -1 maps to shape 0, the heart shown as the screen opens.
            int shape = Math.max(tap, 0);
            for (int i = 0; i < SHAPE_BUTTONS.length; i++) {
                // Exactly one button may be selected, the one whose index equals the shape.
                assertEquals("tap " + tap + ", button " + i, i == shape, activity.findViewById(SHAPE_BUTTONS[i]).isSelected());
            }
            assertEquals(shape, view.getCurrentShapeType());
        }
    }

    @Test
    public void barsSetSpacingAndScale() throws Exception {
        ShapeActivity activity = shapeScreen(new Intent());
        SpView view = activity.findViewById(R.id.shapeView);
        SeekBar spacing = activity.findViewById(R.id.dpSeekBar);
        TextView spacingNumber = activity.findViewById(R.id.dpSeekNumbers);
        SeekBar size = activity.findViewById(R.id.sizeSeekBar);
        TextView sizeNumber = activity.findViewById(R.id.sizeSeekNumbers);

        spacing.setProgress(40);
        // Progress 40 gives a spacing of 60 in the view, while the label shows the raw progress.
        assertEquals(60f, field(view, "spacing"), 0f);
        assertEquals("40", spacingNumber.getText().toString());
        // Progress 0 is expected to leave both the spacing and its label at their previous values.
        spacing.setProgress(0);
        assertEquals(60f, field(view, "spacing"), 0f);
        assertEquals("40", spacingNumber.getText().toString());

        size.setProgress(80);
        // Progress 80 gives a scale of 1.6 on both axes, that is 80 / 50.
        assertEquals(1.6f, field(view, "scaleX"), 1e-6f);
        assertEquals(1.6f, field(view, "scaleY"), 1e-6f);
        assertEquals("80", sizeNumber.getText().toString());
    }

    @Test
    public void imageHeightEndsAtTheLowestStampButIsNeverBelowTheWidth() throws Exception {
        ShapeActivity activity = shapeScreen(new Intent());
        ((SeekBar) activity.findViewById(R.id.sizeSeekBar)).setProgress(100);
        // The stamp (scale 2, then 480 / view width) keeps the sticker's transparent bottom rows.
        Bitmap sticker = BitmapFactory.decodeResource(activity.getResources(), R.drawable.monkey_key_1);
        // clearRows counts the rows under the sticker's lowest non-transparent pixel. For example,
        // height 64 with the lowest such row at 60 gives 3.
        int clearRows = sticker.getHeight() - 1 - lowestRow(sticker, p -> (p >>> 24) != 0);
        SpView view = drawn(activity);
        // Those rows scale by 2 for progress 100, then by 480 over the view width. For 3 rows and
        // a 960-px view, gap = 3 · 2 · 0.5 = 3.
        float gap = clearRows * 2f * 480 / view.getWidth();

        // Heart: its lowest stamp ends below the width, so the image is taller and ends there.
        Bitmap heart = BitmapFactory.decodeFile(view.saveImage());
        assertEquals(480, heart.getWidth());
        assertTrue(heart.getHeight() > 480);
        // The lowest ink sits gap rows above the bottom, within 2 px, so the height ends at the
        // stamp's box rather than at its ink.
        assertEquals(heart.getHeight() - 1 - gap, lowestRow(heart, p -> p != 0xffffffff), 2f);

        // Second smiley: its lowest stamp ends above the width, so the image stays square.
        activity.findViewById(R.id.shape_menubar_smile2_btn).performClick();
        Bitmap smiley = BitmapFactory.decodeFile(drawn(activity).saveImage());
        assertEquals(480, smiley.getWidth());
        assertEquals(480, smiley.getHeight());
        // The 5-px margin shows the ink ends clearly above where a stamp reaching the bottom edge
        // would end.
        assertTrue(lowestRow(smiley, p -> p != 0xffffffff) < 480 - 1 - gap - 5);
    }

    @Test
    public void star2IsSavedWhereTheScreenDrawsIt() throws Exception {
        ShapeActivity activity = shapeScreen(new Intent());
        activity.findViewById(R.id.shape_menubar_star2_btn).performClick();
        SpView view = activity.findViewById(R.id.shapeView);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // saveImage returns the file's path; the saved image is produced apart from the screen
        // render above.
        Bitmap saved = BitmapFactory.decodeFile(view.saveImage());

        int[] screenInk = inkedColumns(screen);
        int[] savedInk = inkedColumns(saved);
        // Screen columns map to saved columns by 480 over the view width.
        float scale = 480f / view.getWidth();
        // A positive first column rules out both no ink at all (-1) and ink starting at the left
        // edge.
        assertTrue(savedInk[0] > 0);
        // Compared within 3 px to allow for rounding in the scale.
        assertEquals(screenInk[0] * scale, savedInk[0], 3f);
        assertEquals(screenInk[1] * scale, savedInk[1], 3f);
    }

    @Test
    public void backReturnsToMainAndFinishes() throws Exception {
        ShapeActivity activity = shapeScreen(new Intent());
        activity.findViewById(R.id.shape_back_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Compared with equals, so no other flag may be set, unlike the masked check in
        // SettingsTest.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRateOpensTheMarket() throws Exception {
        ShapeActivity activity = shapeScreen(new Intent());
        Menu menu = new RoboMenu(activity);
        // onCreateOptionsMenu must return true for the menu to be shown.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the scheme is checked, not the full link.
        assertEquals("market", intent.getData().getScheme());
    }
}
