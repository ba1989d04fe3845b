/*
 * Lets a view take part in drags run by DragSource: it hears enter, move and exit as the finger
 * crosses it, and on release acceptDrop decides whether onDrop follows.
 */
package com.landerix.kx.ui.dragview;

/**
 * A view that dragged items can be dropped on. Coordinates are in the view's own pixels; info is
 * the drag's data (the dragged item's adapter).
 */
public interface DragListener {

    void onDragEnter(Object info);

    void onDragMove(int x, int y, Object info);

    void onDragExit(Object info);

    /** Asked when the item is let go over this view; onDrop follows only on true. */
    boolean acceptDrop(int x, int y, Object info);

    void onDrop(int x, int y, Object info);
}
