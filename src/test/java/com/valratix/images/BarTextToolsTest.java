/*
 * Tests the delete and share tools of MainActivity's barView. Delete removes the character before
 * the caret, treating an emoji surrogate pair as one character and doing nothing at caret 0. Share
 * starts nothing for an empty field and otherwise sends the text through a chooser. A long press
 * on delete repeats deletion until the field is empty, a tap, or a release off the button.
 */
package com.valratix.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BarTextToolsTest {
    private MainActivity activity;
    private EditText field;
    private LinearLayout delete;
    private LinearLayout share;

    /** MainActivity has no text field: a host hands the bar its field and buttons. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        field = new EditText(activity);
        delete = new LinearLayout(activity);
        share = new LinearLayout(activity);
        LinearLayout host = new LinearLayout(activity);
        host.addView(field);
        host.addView(delete);
        host.addView(share);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, wrapped height, added beside
        // the activity's own content.
        activity.addContentView(host, new ViewGroup.LayoutParams(-1, -2));
        activity.barView.setInputEditText(field);
        activity.barView.setDeleteButton(delete);
        activity.barView.setShareButton(share);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    private void type(String text) {
        field.setText(text);
        // The caret goes to the end, where deletion starts.
        field.setSelection(text.length());
    }

    @Test
    public void deleteTakesTheCharacterBeforeTheCaretAndShareSendsTheText() {
        // With an empty field, share must start no activity.
        share.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // One emoji written as a surrogate pair after "ab"; one delete removes both of its chars,
        // leaving "ab".
        type("ab\uD83D\uDE00");
        delete.performClick();
        assertEquals("ab", field.getText().toString());
        // Caret 0 has nothing before it, so the text stays "ab".
        field.setSelection(0);
        delete.performClick();
        assertEquals("ab", field.getText().toString());
        // Caret after "a": delete takes "a", leaving "b".
        field.setSelection(1);
        delete.performClick();
        assertEquals("b", field.getText().toString());

        share.performClick();
        // Share wraps its send intent in a chooser; the text is on the inner intent under
        // EXTRA_INTENT.
        Intent inner = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("b", inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressDeletesUntilEmptyOrUntilDeleteIsTapped() throws Exception {
        type("abcd");
        delete.performLongClick();
        // The repeat runs on the main looper; idleUntil drives it until the field is empty.
        TestSupport.idleUntil(() -> field.length() == 0);
        assertEquals(0, field.length());
        delete.performClick(); // the release ends the long press and deletes nothing

        type("abcdefghij");
        delete.performLongClick();
        // Waits only for the first repeated deletion, then taps to stop it part way.
        TestSupport.idleUntil(() -> field.length() < 10);
        delete.performClick();
        int left = field.length();
        Thread.sleep(400); // four more deletions if the repeat went on
        shadowOf(Looper.getMainLooper()).idle();
        // One deletion may still land after the tap, so at most one more character may go.
        assertTrue(field.length() >= left - 1);

        // A finger held down, then slid off the button before it lifts: no click, yet the repeat
        // ends, and the next tap deletes one character.
        type("abcdefghij");
        // Down at (0, 0) lies on the button; idling for the long-press timeout lets the long press
        // fire and the repeat start.
        TestSupport.touch(delete, MotionEvent.ACTION_DOWN, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        TestSupport.idleUntil(() -> field.length() < 10);
        // The move and up at (500, 500) land off the button, so no click fires, yet the repeat
        // must still stop.
        TestSupport.touch(delete, MotionEvent.ACTION_MOVE, 500, 500);
        TestSupport.touch(delete, MotionEvent.ACTION_UP, 500, 500);
        shadowOf(Looper.getMainLooper()).idle();
        left = field.length();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        // Same tolerance as before: at most one deletion after the release.
        assertTrue(field.length() >= left - 1);
        left = field.length();
        TestSupport.touch(delete, MotionEvent.ACTION_DOWN, 0, 0);
        TestSupport.touch(delete, MotionEvent.ACTION_UP, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A plain tap now removes exactly one character, so the ended long press left nothing that
        // changes a tap.
        assertEquals(left - 1, field.length());
    }
}
