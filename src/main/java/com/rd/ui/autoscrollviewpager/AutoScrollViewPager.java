/*
 * Turns the pager's pages on a timer. While auto scroll is on and no finger is down, a posted task
 * moves one page on every INTERVAL milliseconds and then posts itself again. The start, stop and
 * reset methods change the flag and the pending post, touch handling holds the timer, and attach
 * and detach post or drop the task, all through the view's own message queue.
 */
package com.rd.ui.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page on its own every few seconds while auto scroll is on.
 * After the last page it goes back to the first. A touch holds the timer until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL = 4000;

    private boolean autoScroll;
    private boolean heldByTouch;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        schedule();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    /** Starts the wait for the next page over. */
    public void resetAutoScroll() {
        removeCallbacks(scrollTask);
        if (autoScroll) {
            schedule();
        }
    }

    private void schedule() {
        // Every path that posts goes through here, and the earlier post is always removed first,
        // so at most one scrollTask is pending.
        removeCallbacks(scrollTask);
        if (autoScroll && !heldByTouch) {
            postDelayed(scrollTask, INTERVAL);
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or a single page there is nothing to turn, but run still reschedules, so
        // the timer keeps ticking until a second page appears.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Example with 3 pages while on page 2: next is 3, which is not below the count, so the
        // pager jumps to page 0 without animation.
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A finger down cancels the pending turn; lift or cancel starts a full INTERVAL wait, not
        // the rest of the old one.
        if (action == MotionEvent.ACTION_DOWN) {
            heldByTouch = true;
            removeCallbacks(scrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            heldByTouch = false;
            schedule();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
