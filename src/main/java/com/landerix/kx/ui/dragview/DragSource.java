/*
 * Runs a single drag across all instances: the static active source is ended when another source
 * starts one. startDrag records the data, the view and its root, draws the view into a bitmap
 * shown in a floating DragView under the finger, and calls onDragStart. onTouchEvent then moves
 * the copy and searches the root's view tree for the deepest DragListener under the raw point,
 * sending exit and enter as that changes. Up asks acceptDrop and either drops or puts the item
 * back; cancel always puts it back. Both finish in endDrag, which clears state before onDragEnd.
 */
package com.landerix.kx.ui.dragview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Runs one drag at a time. startDrag lifts a view: a translucent copy of it follows the finger in
 * a window of its own while the rest of the gesture is fed to onTouchEvent. The DragListener view
 * under the finger hears onDragEnter, onDragMove and onDragExit; on release it is asked acceptDrop
 * and, if it accepts, gets onDrop. An item let go anywhere else goes back to the grid it came
 * from. getOwner() is the drag's data until the drag ends.
 */
public abstract class DragSource {

    /** The item is moved, not copied. */
    public static final int MODE_MOVE = 0;

    /**
     * The source whose drag is under way, shared by all instances, so that only one drag runs at a
     * time.
     */
    private static DragSource active;

    private final Context context;
    private Object owner;
    private View dragView;
    private View rootView;
    private DragView floatingView;
    private DragListener target;
    /**
     * Raw screen position of the last touch; -1 until one is seen, which makes startDrag anchor
     * the copy at the view's centre.
     */
    private float lastRawX = -1;
    private float lastRawY = -1;
    /**
     * Scratch array reused by every getLocationOnScreen call, so each caller must read it before
     * the next call overwrites it.
     */
    private final int[] location = new int[2];

    protected DragSource(Context context) {
        this.context = context;
    }

    /** The data of the drag under way (the dragged item's adapter), or null. */
    public final Object getOwner() {
        return owner;
    }

    public final boolean isDragging() {
        return owner != null;
    }

    /** Notes where the finger is, so that a drag started by a long press knows the touch point. */
    public final void trackTouch(MotionEvent event) {
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
    }

    /** Hands the drag under way a new view of the item being dragged, after its grid rebuilt it. */
    public final void startDrag(View view, DraggableItem item) {
        // Only the view is swapped; the data, target and floating copy of the drag under way stay
        // as they were, and with no drag the call does nothing.
        if (isDragging()) {
            dragView = view;
        }
    }

    public final void startDrag(View view, DraggableItem item, Object info, int mode) {
        if (isDragging()) {
            endDrag();
        }
        if (active != null && active != this) {
            active.endDrag();
        }
        active = this;
        owner = info;
        dragView = view;
        rootView = view.getRootView();
        target = null;

        view.getLocationOnScreen(location);
        int width = view.getWidth();
        int height = view.getHeight();
        if (lastRawX < 0 || lastRawY < 0) {
            lastRawX = location[0] + width / 2f;
            lastRawY = location[1] + height / 2f;
        }
        // Grab point inside the view, clamped to its bounds: a view at screen (100, 200), 80 by
        // 80, touched at (150, 230) gives (50, 30); a touch at (300, 230) gives (80, 30).
        int touchX = Math.max(0, Math.min(width, (int) lastRawX - location[0]));
        int touchY = Math.max(0, Math.min(height, (int) lastRawY - location[1]));
        // A view with no size or no window gets no floating copy, but the drag still runs and
        // targets still hear it.
        if (width > 0 && height > 0 && view.getWindowToken() != null) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            floatingView = new DragView(context, bitmap, touchX, touchY, width, height);
            floatingView.show(view.getWindowToken(), (int) lastRawX, (int) lastRawY);
        }
        onDragStart(info, mode);
    }

    /** Takes the floating copy of the dragged item off the screen; the drop itself goes on. */
    public static void reset() {
        if (active != null) {
            active.hideFloatingView();
        }
    }

    /** Feeds a touch event of the gesture to the drag; false when no drag is under way. */
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isDragging()) {
            return false;
        }
        trackTouch(event);
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (floatingView != null) {
                    floatingView.updatePosition(x, y);
                }
                moveOver(x, y);
                break;
            case MotionEvent.ACTION_UP:
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never drops: the current target hears exit and the item goes
                // back to its grid.
                if (target != null) {
                    target.onDragExit(owner);
                    target = null;
                }
                putBack();
                endDrag();
                break;
        }
        return true;
    }

    private void moveOver(int x, int y) {
        DragListener over = findTarget(x, y);
        if (over != target) {
            if (target != null) {
                target.onDragExit(owner);
            }
            target = over;
            if (over != null) {
                over.onDragEnter(owner);
            }
        }
        // isDragging is checked again because the exit and enter callbacks run outside code that
        // may have ended this drag, for instance by starting another one.
        if (over != null && isDragging()) {
            ((View) over).getLocationOnScreen(location);
            // Coordinates passed on are relative to the target's top-left corner on screen.
            over.onDragMove(x - location[0], y - location[1], owner);
        }
    }

    private void drop(int x, int y) {
        // Moving to the release point first makes the target the view under it and lets it hear
        // enter and move before acceptDrop; after a drop the target gets no onDragExit, endDrag
        // simply forgets it.
        moveOver(x, y);
        boolean dropped = false;
        if (target != null && isDragging()) {
            Object info = owner;
            ((View) target).getLocationOnScreen(location);
            int localX = x - location[0];
            int localY = y - location[1];
            if (target.acceptDrop(localX, localY, info)) {
                target.onDrop(localX, localY, info);
                dropped = true;
            }
        }
        if (!dropped) {
            putBack();
        }
        endDrag();
    }

    /** Lets the grid the item came from lay it back in its own cell. */
    private void putBack() {
        // Only a view whose parent is a DraggableGridView is put back; with any other parent
        // nothing happens.
        ViewParent parent = dragView != null ? dragView.getParent() : null;
        if (parent instanceof DraggableGridView) {
            ((DraggableGridView) parent).cancelDrag();
        }
    }

    private void hideFloatingView() {
        if (floatingView != null) {
            try {
                floatingView.hide();
            } catch (RuntimeException e) {
                // The window may already be gone with its activity.
            }
            floatingView = null;
        }
    }

    private void endDrag() {
        // The early return makes a second end harmless; state is cleared before onDragEnd, so the
        // subclass already sees isDragging false.
        if (owner == null) {
            return;
        }
        hideFloatingView();
        owner = null;
        target = null;
        dragView = null;
        rootView = null;
        if (active == this) {
            active = null;
        }
        onDragEnd();
    }

    /** The deepest visible DragListener view under the screen point. */
    private DragListener findTarget(int x, int y) {
        return rootView != null ? findTarget(rootView, x, y) : null;
    }

    private DragListener findTarget(View view, int x, int y) {
        // isShown is false when any ancestor is hidden too, so whole hidden subtrees are skipped.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return null;
        }
        view.getLocationOnScreen(location);
        if (x < location[0] || y < location[1] || x >= location[0] + view.getWidth()
                || y >= location[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last first, since later children draw on top, and a match deeper
            // down wins over this view itself.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                DragListener found = findTarget(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof DragListener ? (DragListener) view : null;
    }

    /** Called when a drag starts, with its data and mode. */
    protected abstract void onDragStart(Object info, int mode);

    /** Called once a drag has ended, dropped or not. */
    protected abstract void onDragEnd();
}
