/*
 * Checks the package editor reached from MainActivity through settings. Dragging rows reorders
 * both the stored visible list and MainActivity's package strip. Hiding asks for a confirm and
 * moves the package to the hidden list, and restoring appends it to the strip's end. The editor
 * refuses to hide the last visible package or to drag in the hidden list. Results are read from
 * the StickerDbHelper store, the editor's adapter, and the strip of the MainActivity kept in main.
 * The main looper is idled after each step so posted work lands before the asserts.
 */
package com.valratix.images.setting.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;

import com.valratix.images.MainActivity;
import com.valratix.images.R;
import com.valratix.images.TestSupport;
import com.valratix.images.database.StickerDbHelper;
import com.valratix.images.model.StickerInfo;
import com.valratix.images.setting.SettingActivity;
import com.valratix.images.widget.StickerPackageButton;
import com.valratix.library.dglist.DragListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Set only by openEditorFromMain; strip() and the grid reads need it, so tests that build
     * EditActivity alone must not call them.
     */
    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    /** Drag the first package below the third, close: the store and the main strip take the order. */
    @Test
    public void reorderReachesStoreAndStrip() throws Exception {
        EditActivity edit = openEditorFromMain();
        List<String> expected = icons(new StickerDbHelper(edit).getVisibleStickers());
        // Moving index 0 to index 2 mirrors the drag below: for A B C D the expected order is B C
        // A D.
        expected.add(2, expected.remove(0));

        drag(list(edit), 0, 2);
        edit.findViewById(R.id.edit_close_btn).performClick();
        assertTrue(edit.isFinishing());
        GridView grid = main.findViewById(R.id.stickergridview_grid);
        // The grid loads on the app's own threads, so the test waits for the new first package's
        // 50 items instead of idling once.
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 50);

        assertEquals(expected, icons(new StickerDbHelper(edit).getVisibleStickers()));
        assertEquals(expected, strip()); // and the grid shows the new first package (Nono Panda, 0..49)
    }

    /** Hide the first package (confirmed), restore it, Back: the strip loses it, then gains it last. */
    @Test
    public void hideAndRestoreReachTheStrip() throws Exception {
        EditActivity edit = openEditorFromMain();
        List<String> visible = strip();
        // visible becomes the strip without its first package, which is the strip expected after
        // hiding.
        String first = visible.remove(0);
        View restore = edit.findViewById(R.id.restore_btn);
        // The restore button stays hidden while nothing is hidden.
        assertEquals(View.GONE, restore.getVisibility());

        rowButton(list(edit), 0).performClick();
        // The confirm dialog's OK performs the hide; without that click the package would stay.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok_btn).performClick();
        idle();
        assertEquals(visible, strip());
        assertEquals(List.of(first), icons(new StickerDbHelper(edit).getHiddenStickers()));
        assertEquals(View.VISIBLE, restore.getVisibility());

        // Restore switches the list to the hidden packages, so row 0 is now the one just hidden
        // and its button restores it.
        restore.performClick();
        idle();
        rowButton(list(edit), 0).performClick();
        idle();
        // A restored package is expected at the strip's end, not at its old place.
        visible.add(first);
        assertEquals(visible, strip());
        assertTrue(new StickerDbHelper(edit).getHiddenStickers().isEmpty());

        // The appended button selects its own package (Momo Monkey, 1..54), and only itself.
        ViewGroup buttons = main.findViewById(R.id.cs_mypackage_horizontal_scroll_packages);
        int last = buttons.getChildCount() - 1;
        buttons.getChildAt(last).findViewById(R.id.cs_mypackage_item_imgbtn).performClick();
        GridView grid = main.findViewById(R.id.stickergridview_grid);
        // Waits for the appended button's package to load its 54 items on the app's threads.
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 54);
        assertEquals(54, grid.getAdapter().getCount());
        // The neighbouring button is expected to stay enabled after the last one is chosen.
        assertTrue(buttons.getChildAt(last - 1).findViewById(R.id.cs_mypackage_item_imgbtn).isEnabled());

        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(edit.isFinishing());
        // Back is expected to leave the store and the strip in the same state that close would.
        assertEquals(visible, icons(new StickerDbHelper(edit).getVisibleStickers()));
        assertEquals(visible, strip());
    }

    /** The last visible package can't be hidden: its delete shows no confirm. */
    @Test
    public void lastVisiblePackageCannotBeHidden() {
        StickerDbHelper store = new StickerDbHelper(RuntimeEnvironment.getApplication());
        List<StickerInfo> visible = store.getVisibleStickers();
        // Every package but the first is changed, so afterwards only the first is expected to
        // remain visible.
        for (StickerInfo p : visible.subList(1, visible.size())) {
            store.updateStickerState(p.id, 0, -1);
        }
        // Built directly, so main stays null in this test and only the list is used.
        DragListView list = list(Robolectric.buildActivity(EditActivity.class).setup().get());
        idle();
        rowButton(list, 0).performClick();
        // No dialog was shown in this test, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A drop on its own row changes nothing; no drag in the hidden list; back on the visible one, drags work. */
    @Test
    public void dragRules() {
        StickerDbHelper store = new StickerDbHelper(RuntimeEnvironment.getApplication());
        List<StickerInfo> visible = store.getVisibleStickers();
        // The first two packages are changed as in the test above, so the visible list starts from
        // the third loaded package.
        store.updateStickerState(visible.get(0).id, 0, -1);
        store.updateStickerState(visible.get(1).id, 0, -1);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        idle();
        DragListView list = list(edit);
        EditAdapter adapter = (EditAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Copies the adapter's list, so later asserts compare against a snapshot rather than the
        // live list.
        List<StickerInfo> shown = new ArrayList<>(adapter.items);

        drag(list, 1, 1);
        assertEquals(shown, adapter.items);
        // A drop on its own row leaves sortInList as loaded, and 3 is the value expected there.
        assertEquals(3, adapter.getItem(1).sortInList); // as loaded, not renumbered

        View restore = edit.findViewById(R.id.restore_btn);
        restore.performClick();
        idle();
        List<StickerInfo> hidden = new ArrayList<>(adapter.items);
        // In the hidden list a drag must leave the order untouched.
        drag(list, 0, 1);
        assertEquals(hidden, adapter.items);

        // A second click on restore returns to the visible list.
        restore.performClick();
        idle();
        drag(list, 0, 1);
        assertEquals(shown.get(1), adapter.getItem(0));
        assertEquals(shown.get(0), adapter.getItem(1));
    }

    private EditActivity openEditorFromMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.set_layout_go).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.settings_edit_row).performClick();
        Intent toEdit = shadowOf(settings).getNextStartedActivity();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, toEdit).setup().get();
        idle();
        return edit;
    }

    private List<String> strip() {
        ViewGroup strip = main.findViewById(R.id.cs_mypackage_horizontal_scroll_packages);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((StickerPackageButton) strip.getChildAt(i)).getResourceStr());
        }
        return names;
    }

    private static List<String> icons(List<StickerInfo> packages) {
        List<String> names = new ArrayList<>();
        for (StickerInfo p : packages) {
            names.add(p.stickerTabIconName);
        }
        return names;
    }

    private static DragListView list(EditActivity edit) {
        return edit.findViewById(R.id.listview);
    }

    private static View row(DragListView list, int i) {
        // Converts an adapter position to a child index: headers come first among the children,
        // and only rows from the first visible one exist as children. For i = 2 with one header
        // and first visible position 0, this gives child 3.
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static View rowButton(DragListView list, int i) {
        return row(list, i).findViewById(R.id.edit_sticker_row_delete_btn);
    }

    /** Press on row from's move handle, move to row to's centre, let go. */
    private static void drag(DragListView list, int from, int to) {
        View handle = row(list, from).findViewById(R.id.edit_sticker_row_move_btn);
        // Starts at the handle's centre in its own coordinates, then the loop adds each parent's
        // offset up to the list, giving list coordinates.
        float x = handle.getWidth() / 2f;
        float y = handle.getHeight() / 2f;
        for (View v = handle; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        View target = row(list, to);
        // The target y is the row's vertical centre, already in list coordinates because the row
        // is a direct child of the list.
        float toY = (target.getTop() + target.getBottom()) / 2f;
        TestSupport.touch(list, MotionEvent.ACTION_DOWN, x, y);
        // A single move jumps straight to the target, with no steps in between.
        TestSupport.touch(list, MotionEvent.ACTION_MOVE, x, toY);
        TestSupport.touch(list, MotionEvent.ACTION_UP, x, toY);
        idle();
    }

    private static void idle() {
        // Runs the tasks already due without moving the clock, so delayed posts keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
