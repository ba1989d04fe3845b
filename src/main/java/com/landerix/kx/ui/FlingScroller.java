/*
 * Puts a fling behind one abstract API with two implementations, one on Scroller and one on
 * OverScroller; the caller picks one at construction. Callers start with fling, then on every
 * frame call computeScrollOffset and, while it returns true, read getCurrX and getCurrY.
 * abortAnimation stops a running fling.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * Runs a fling: fling() starts it from a position and velocity within bounds, and each
 * computeScrollOffset() moves it on to the current time until it stops.
 */
public abstract class FlingScroller {

    public abstract void fling(int startX, int startY, int velocityX, int velocityY,
            int minX, int maxX, int minY, int maxY);

    /**
     * Advances the fling to the current time and returns false once it has finished. getCurrX and
     * getCurrY change only through this call.
     */
    public abstract boolean computeScrollOffset();

    public abstract void abortAnimation();

    public abstract int getCurrX();

    public abstract int getCurrY();

    /** On android.widget.Scroller, for old systems. */
    public static class LegacyFlingScroller extends FlingScroller {
        private final Scroller scroller;

        public LegacyFlingScroller(Context context) {
            scroller = new Scroller(context);
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY,
                int minX, int maxX, int minY, int maxY) {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        @Override
        public void abortAnimation() {
            // forceFinished stops at the current position, whereas Scroller.abortAnimation would
            // jump to the final one.
            scroller.forceFinished(true);
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }
    }

    /** On android.widget.OverScroller. */
    public static class OverFlingScroller extends FlingScroller {
        private final OverScroller scroller;

        public OverFlingScroller(Context context) {
            scroller = new OverScroller(context);
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY,
                int minX, int maxX, int minY, int maxY) {
            // The last two arguments are overscroll distances; 0 keeps the fling within the given
            // bounds, the same as the Scroller version.
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }

        @Override
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        @Override
        public void abortAnimation() {
            // Stops where the fling currently is, the same as the legacy version.
            scroller.forceFinished(true);
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }
    }
}
