/*
 * Extends DragSource with a list of listeners: its onDragStart and onDragEnd hooks are passed on
 * to each registered DragListener, with this controller given as the source.
 */
package com.landerix.kx.ui.dragview;

import android.content.Context;

import java.util.ArrayList;

/**
 * The drag source of a DragSortListView's rows: runs the drags of their items and tells its
 * listeners when a drag starts and ends.
 */
public class DragController extends DragSource {

    public interface DragListener {
        void onDragStart(DragSource source, Object info, int mode);

        void onDragEnd();
    }

    private final ArrayList<DragListener> listeners = new ArrayList<DragListener>();

    public DragController(Context context) {
        super(context);
    }

    public final void addDragListener(DragListener listener) {
        // Null and already registered listeners are ignored, so each listener is told once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeDragListener(DragListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDragStart(Object info, int mode) {
        // Iterating over a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragStart(this, info, mode);
        }
    }

    @Override
    protected void onDragEnd() {
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragEnd();
        }
    }
}
