package com.valratix.library.dglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows are reordered by dragging their move handle. The touch work is done by a
 * {@link DragController} set both as the float view manager and as the touch listener; this view
 * holds the listeners and the enabled flag. Positions handed to the listeners are adapter
 * positions with the header rows not counted.
 */
public class DragListView extends ListView {

    /**
     * Positions exclude header rows; from and to may be equal.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * Null until setFloatViewManager; no handle press is intercepted then.
     */
    private DragController controller;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without this call, onInterceptTouchEvent never takes handle presses from the rows.
     */
    public void setFloatViewManager(DragController controller) {
        this.controller = controller;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    /**
     * Hands the removal to the remove listener; the listener updates the adapter itself.
     *
     * @param position adapter position, header rows not counted
     */
    public void removeItem(int position) {
        if (removeListener != null) {
            removeListener.remove(position);
        }
    }

    /** Called by the controller when a drag ends over a row. */
    void drop(int from, int to) {
        // With no listener the drop is ignored, and the row stays where it was.
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    /**
     * A press on a move handle is taken from the rows, so a clickable handle cannot swallow it and
     * the whole gesture reaches the touch listener (the controller) instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && controller != null
                && controller.handlePositionAt((int) ev.getX(), (int) ev.getY()) != INVALID_POSITION) {
            // Intercepting the DOWN routes it and the rest of the gesture to the list's own touch
            // listener.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
