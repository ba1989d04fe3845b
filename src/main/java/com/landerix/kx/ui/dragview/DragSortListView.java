/*
 * Reorders list rows by long press and drag, alongside a DragController that runs drags of items
 * inside rows. Every touch event passes through onInterceptTouchEvent or onTouchEvent, which note
 * the raw finger position and then hand the gesture to the DragController once it drags, else to
 * the row drag once one runs, else watch for a long press. The long-press timer runs startRowDrag,
 * which lifts the row under the down point into a floating DragView. Moves then report drag(from,
 * to) and may scroll the list, and up or cancel reach endRowDrag. dragFrom and dragTo hold adapter
 * positions with headers counted, so every listener call subtracts the header count.
 */
package com.landerix.kx.ui.dragview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered: a long press on a row lifts it, a translucent copy
 * follows the finger, and letting go moves the row to where it was let go. Positions handed to
 * the listeners leave out the header rows. The list also carries the DragController that runs the
 * drags of items inside its rows; while such a drag runs, the list passes it the gesture. An
 * adapter that implements DragDropListener, RemoveListener or DragController.DragListener is
 * made that listener by setAdapter.
 */
public class DragSortListView extends ListView {

    public interface DragDropListener {
        /** The lifted row is now over position to. */
        void drag(int from, int to);

        /** The row at from was let go at to. */
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private final DragController dragController;
    private DragDropListener dragDropListener;
    private RemoveListener removeListener;
    private DragController.DragListener adapterDragListener;

    private final int touchSlop;
    private boolean longPressPending;
    private int downX;
    private int downY;
    /**
     * Raw screen position of the last event, kept because the long-press task runs between events
     * and must still place the floating row under the finger.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Adapter positions, header rows counted, of the lifted row and of the row it is now over; -1
     * while no row is lifted.
     */
    private int dragFrom = -1;
    private int dragTo = -1;
    private DragView floatingRow;

    /**
     * Fires after the long-press timeout unless a move past touch slop, an up or a cancel withdrew
     * it first; it does nothing if a child's drag started meanwhile.
     */
    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            if (longPressPending && !dragController.isDragging()) {
                longPressPending = false;
                startRowDrag();
            }
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragController = new DragController(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final DragController getDragController() {
        return dragController;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The previous adapter is unhooked first, so it stops hearing drags once it is replaced.
        if (adapterDragListener != null) {
            dragController.removeDragListener(adapterDragListener);
            adapterDragListener = null;
        }
        dragDropListener = adapter instanceof DragDropListener ? (DragDropListener) adapter : null;
        removeListener = adapter instanceof RemoveListener ? (RemoveListener) adapter : null;
        if (adapter instanceof DragController.DragListener) {
            adapterDragListener = (DragController.DragListener) adapter;
            dragController.addDragListener(adapterDragListener);
        }
        super.setAdapter(adapter);
    }

    /** Removes the row at which (not counting header rows) through the RemoveListener. */
    public final void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    private boolean isDraggingRow() {
        return dragFrom != -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        dragController.trackTouch(event);
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        // A drag started by a child takes the rest of the gesture, including this event.
        if (dragController.isDragging()) {
            stopLongPressWait();
            dragController.onTouchEvent(event);
            return true;
        }
        if (isDraggingRow()) {
            onRowDragEvent(event);
            return true;
        }
        trackLongPress(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragController.trackTouch(event);
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        if (dragController.isDragging()) {
            stopLongPressWait();
            dragController.onTouchEvent(event);
            return true;
        }
        if (isDraggingRow()) {
            onRowDragEvent(event);
            return true;
        }
        // The down is recorded by onInterceptTouchEvent, which sees every ACTION_DOWN; tracking it
        // here as well would post the timer a second time.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            trackLongPress(event);
        }
        return super.onTouchEvent(event);
    }

    private void trackLongPress(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                longPressPending = true;
                removeCallbacks(longPressTask);
                postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the down point is compared, so a finger that wanders past touch slop and
                // comes back has still cancelled the long press.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    stopLongPressWait();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopLongPressWait();
                break;
        }
    }

    private void stopLongPressWait() {
        longPressPending = false;
        removeCallbacks(longPressTask);
    }

    private int rowCount() {
        ListAdapter adapter = getAdapter();
        // With headers or footers the adapter ListView holds counts them too: with 2 headers, 10
        // items and 1 footer, getCount gives 13 and rowCount 10, so rows are positions 2 to 11.
        return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private boolean isRowPosition(int position) {
        int first = getHeaderViewsCount();
        return position != INVALID_POSITION && position >= first && position < first + rowCount();
    }

    private void startRowDrag() {
        int position = pointToPosition(downX, downY);
        if (dragDropListener == null || !isRowPosition(position)) {
            return;
        }
        // Child views are indexed from the first visible position, so this is the row's on-screen
        // view; a row that has no size yet is not lifted.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return;
        }
        dragFrom = dragTo = position;
        // The gesture now belongs to the list, not to the view that was pressed.
        requestDisallowInterceptTouchEvent(false);
        // Without a window there is nowhere to show the copy; the drag still runs and reorders,
        // only with no floating row.
        if (getWindowToken() != null) {
            Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(bitmap));
            // The copy keeps the grab point, the down point's offset inside the row, so the row
            // does not jump to put its corner under the finger.
            floatingRow = new DragView(getContext(), bitmap, downX - row.getLeft(), downY - row.getTop(),
                    row.getWidth(), row.getHeight());
            floatingRow.show(getWindowToken(), (int) lastRawX, (int) lastRawY);
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    private void onRowDragEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (floatingRow != null) {
                    floatingRow.updatePosition((int) event.getRawX(), (int) event.getRawY());
                }
                int y = (int) event.getY();
                // The middle of the list's width is used so only the finger's height picks the
                // row; header, footer and gap positions leave dragTo as it was.
                int position = pointToPosition(getWidth() / 2, y);
                if (isRowPosition(position) && position != dragTo) {
                    dragTo = position;
                    int headers = getHeaderViewsCount();
                    dragDropListener.drag(dragFrom - headers, dragTo - headers);
                }
                // Near the top or bottom edge the list scrolls to reach rows off screen.
                int edge = getHeight() / 6;
                // With a height of 600 the edge band is 100; at y = 20 the list scrolls up by (100
                // - 20) / 4 = 20 pixels per move event, and by at least 1 pixel at the band's
                // border.
                if (y < edge) {
                    scrollListBy(-Math.max(1, (edge - y) / 4));
                } else if (y > getHeight() - edge) {
                    scrollListBy(Math.max(1, (y - getHeight() + edge) / 4));
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                endRowDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endRowDrag(false);
                break;
        }
    }

    private void endRowDrag(boolean drop) {
        if (floatingRow != null) {
            try {
                floatingRow.hide();
            } catch (RuntimeException e) {
                // The window may already be gone with its activity.
            }
            floatingRow = null;
        }
        int from = dragFrom;
        int to = dragTo;
        // The drag state is cleared before drop is called, so the listener already sees no row
        // lifted; a let-go at the starting row, or a cancel, calls no drop.
        dragFrom = dragTo = -1;
        if (drop && dragDropListener != null && from != to) {
            int headers = getHeaderViewsCount();
            dragDropListener.drop(from - headers, to - headers);
        }
    }
}
