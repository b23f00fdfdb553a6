package com.valratix.library.dglist;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Drives row drags on a {@link DragListView}: a press on a row's drag handle starts a drag, the
 * row follows the finger (translucent), and letting go hands drop(from, to) to the list's drop
 * listener. While a drag runs every event is consumed, so the list does not scroll; all other
 * touches pass through, so clicks in the rows keep working.
 */
public class DragController implements View.OnTouchListener {

    private final DragListView listView;
    private int dragHandleId;
    private boolean dropEnabled;
    /**
     * Dragging is allowed until this is turned off.
     */
    private boolean sortEnabled = true;
    /** 0: the drag starts on the press; the only mode this controller has. */
    private int dragStartMode;
    /** 0: no scrolling while dragging; the only mode this controller has. */
    private int dragScrollMode;

    /** Flat list positions (header rows counted) of the dragged row and of the row under it. */
    private int fromPosition = AdapterView.INVALID_POSITION;
    /**
     * Only meaningful while fromPosition is valid.
     */
    private int toPosition;
    /**
     * The press height; the row's translation is the finger's offset from it.
     */
    private float downY;
    private View dragView;

    public DragController(DragListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        this.dragHandleId = id;
    }

    /** Stored as the editor sets it; no behaviour of this controller depends on it. */
    public void setDropEnabled(boolean enabled) {
        this.dropEnabled = enabled;
    }

    /** When false, no drag starts, so rows are never reordered. */
    public void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }

    public void setDragStartMode(int mode) {
        this.dragStartMode = mode;
    }

    public void setDragScrollMode(int mode) {
        this.dragScrollMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new press first undoes any drag left without an UP or CANCEL, and restores that
            // row.
            endDrag();
            // False when the press is not on a handle, so the list keeps taps and scrolling.
            fromPosition = handlePositionAt((int) ev.getX(), (int) ev.getY());
            if (fromPosition == AdapterView.INVALID_POSITION) {
                return false;
            }
            toPosition = fromPosition;
            downY = ev.getY();
            // A child's index is its flat position minus the first visible one. handlePositionAt
            // just found this child, so it is not null.
            dragView = listView.getChildAt(fromPosition - listView.getFirstVisiblePosition());
            dragView.setAlpha(0.6f);
            // Stops an enclosing scroller from taking the gesture mid-drag.
            if (listView.getParent() != null) {
                listView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        // Moves after a press that started no drag are left to the list.
        if (fromPosition == AdapterView.INVALID_POSITION) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            toPosition = dataPositionAtY((int) ev.getY());
            // A press at y=100 moved to y=160 draws the row 60 px lower.
            dragView.setTranslationY(ev.getY() - downY);
        } else if (action == MotionEvent.ACTION_UP) {
            // From flat to adapter positions: with 1 header, flat 3 becomes 2.
            int headers = listView.getHeaderViewsCount();
            int from = fromPosition - headers;
            int to = toPosition - headers;
            // from and to are read first because endDrag clears fromPosition. The row is restored
            // before the listener changes the data.
            endDrag();
            // equal positions are passed on too; the listener decides what a no-op is
            listView.drop(from, to);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            endDrag();
        }
        // Every event of a running drag is consumed.
        return true;
    }

    /**
     * The flat position of the data row whose drag handle lies under (x, y) in list coordinates,
     * or INVALID_POSITION when dragging is off, the point is on a header/footer, or it misses the
     * handle (a hidden handle never matches).
     */
    int handlePositionAt(int x, int y) {
        if (!listView.isDragEnabled() || !sortEnabled || listView.getAdapter() == null) {
            return AdapterView.INVALID_POSITION;
        }
        // A miss gives INVALID_POSITION (-1), which is below any header count, so the next check
        // rejects it.
        int position = listView.pointToPosition(x, y);
        int headers = listView.getHeaderViewsCount();
        // Count 10 with 1 header and 2 footers leaves flat positions 1 to 7 as data rows.
        if (position < headers || position >= listView.getCount() - listView.getFooterViewsCount()) {
            return AdapterView.INVALID_POSITION;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null) {
            return AdapterView.INVALID_POSITION;
        }
        // The handle's box in list coordinates: add up offsets from the handle to the list.
        int left = 0;
        int top = 0;
        View view = handle;
        // Walks up from the handle until it reaches the list.
        while (view != listView) {
            // An invisible handle or ancestor means no hit.
            if (view.getVisibility() != View.VISIBLE) {
                return AdapterView.INVALID_POSITION;
            }
            // A parent's scroll shifts its children, so it is subtracted at that parent. The
            // handle's own scroll moves only its content, not its box.
            left += view.getLeft() - (view == handle ? 0 : view.getScrollX());
            top += view.getTop() - (view == handle ? 0 : view.getScrollY());
            view = (View) view.getParent();
        }
        // The right and bottom edges are exclusive.
        boolean inside = x >= left && x < left + handle.getWidth()
                && y >= top && y < top + handle.getHeight();
        return inside ? position : AdapterView.INVALID_POSITION;
    }

    /**
     * The flat position of the data row at height y, ignoring x and dividers; above the first data
     * row (or over the header) it is the first, below the last it is the last.
     */
    private int dataPositionAtY(int y) {
        int first = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        // Below every row, the last visible row is used.
        int position = first + count - 1;
        for (int i = 0; i < count; i++) {
            // A y over a divider counts as the row below it, whose bottom comes first.
            if (y < listView.getChildAt(i).getBottom()) {
                position = first + i;
                break;
            }
        }
        int firstData = listView.getHeaderViewsCount();
        int lastData = listView.getCount() - listView.getFooterViewsCount() - 1;
        // With 1 header, 12 rows and 1 footer, the result is kept within 1 to 10.
        return Math.max(firstData, Math.min(lastData, position));
    }

    /** Puts the dragged row back as it was and forgets the drag (no drop). */
    private void endDrag() {
        // Null when no drag was running.
        if (dragView != null) {
            dragView.setAlpha(1f);
            dragView.setTranslationY(0f);
            dragView = null;
        }
        fromPosition = AdapterView.INVALID_POSITION;
    }
}
