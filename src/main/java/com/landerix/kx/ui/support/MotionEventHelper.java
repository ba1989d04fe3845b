/*
 * Static pass-throughs to MotionEvent's own pointer methods; each returns exactly what the event
 * returns for the same arguments.
 */
package com.landerix.kx.ui.support;

import android.view.MotionEvent;

/**
 * Reads pointer data from a MotionEvent: the index of the pointer an action is about, and the id
 * and x of a pointer by index.
 */
public class MotionEventHelper {

    /**
     * Protected rather than private so that PointerUtils can extend the class, which has only
     * static methods.
     */
    protected MotionEventHelper() {
    }

    public static int getActionIndex(MotionEvent event) {
        return event.getActionIndex();
    }

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }
}
