/*
 * Marks a view that a DraggableGridView can lift, and names the DragSource that then runs its
 * drag.
 */
package com.landerix.kx.ui.dragview;

/**
 * A view that a DraggableGridView may lift and drag.
 */
public interface DraggableItem {

    boolean isDraggable();

    /** The drag source that runs this item's drags, or null if it has none. */
    DragSource getDragSource();
}
