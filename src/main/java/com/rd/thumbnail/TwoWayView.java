/*
 * Keeps a window of child views for a contiguous run of adapter positions, anchored by
 * firstPosition and firstLeft, and rebuilds or shifts that window on layout and on scroll. When
 * data or size changed, onLayout recycles all children. fillAfter and fillBefore then add items
 * until the inner edges are covered, and correctEnds pulls the row back if either end of the data
 * would leave a gap. Scrolling, by drag in onTouchEvent or by the posted flingTask, offsets the
 * children, refills, drops hidden ones with removeHidden and corrects the ends again. Recycled
 * views wait in the scrap pool by view type until obtainView hands them back to the adapter.
 */
package com.rd.thumbnail;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A horizontal list: the adapter's views side by side, scrolled sideways by dragging or flinging.
 * Only the views on screen are children, so getChildAt(0) is the first visible item and its left
 * edge goes below zero as it scrolls out. Views that leave the screen are handed back to the
 * adapter as convertView. The scroll listener hears the first visible position, the number of
 * visible items and the item count after every layout and scroll. A tap on an item clicks it.
 */
public class TwoWayView extends AdapterView<ListAdapter> {

    /**
     * Called after every layout and every scroll step; visibleItemCount is the child count, so
     * partly shown items are included.
     */
    public interface OnScrollListener {
        void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Carries the item's adapter view type so recycle can file the view in the right scrap list
     * without asking the adapter again.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private ListAdapter adapter;
    /**
     * A data change only marks the children stale; the rebuild happens in the next onLayout,
     * keeping firstPosition and the first child's left edge.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };
    private OnScrollListener scrollListener;
    private boolean dataChanged = true;
    /** Adapter position of getChildAt(0), and the left edge it has or is to have. */
    private int firstPosition;
    private int firstLeft;
    /**
     * Recycled views keyed by view type; obtainView takes the most recently added view of a type.
     */
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();

    private final OverScroller scroller;
    /**
     * Obtained on the first touch event of a gesture and released by endTouch when the gesture
     * ends.
     */
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * downX is where the gesture began, for the touch slop test; lastX is the x already scrolled
     * to, so each move scrolls only by the new distance.
     */
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * The scroller's x at the previous fling frame; each frame scrolls by the difference.
     */
    private int lastFlingX;

    private final Runnable flingTask = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                int dx = x - lastFlingX;
                lastFlingX = x;
                // A frame with dx 0 keeps the fling going because the scroller has not yet moved a
                // whole pixel; a nonzero dx that moves nothing means an end of the list was
                // reached, so the fling stops.
                if (scrollItemsBy(dx) || dx == 0) {
                    postOnAnimation(this);
                } else {
                    scroller.forceFinished(true);
                }
            }
        }
    };

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A running fling and the old children belong to the old adapter, and the scrap is emptied
        // too, since its convert views were made by the old adapter.
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        scrap.clear();
        // The new data starts from position 0 at the left padding.
        firstPosition = 0;
        firstLeft = getPaddingLeft();
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    /** Same as setAdapter. */
    public final void attachAdapter(ListAdapter newAdapter) {
        setAdapter(newAdapter);
    }

    /** Same as setAdapter. */
    public final void a(ListAdapter newAdapter) {
        setAdapter(newAdapter);
    }

    public final void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so there is no selected view.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Children go to the scrap first so the rebuild in onLayout can reuse them as convert
        // views.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycle(getChildAt(i));
        }
        removeAllViewsInLayout();
        // A negative position becomes 0; one past the data is clamped in onLayout, e.g. 7 with 5
        // items gives 4.
        firstPosition = Math.max(0, position);
        firstLeft = getPaddingLeft();
        dataChanged = true;
        requestLayout();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Items default to their own width and the list's full height, which measureItem turns
        // into an unspecified width and the exact inner height.
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With an exact height the spec is used as is; with AT_MOST the first item's height plus
        // padding is capped by the limit, e.g. item 120 with padding 8 and 8 under a limit of 100
        // gives 100, while UNSPECIFIED gives 136.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Without a fixed height the list is as high as its first item.
            View first = obtainView(0);
            measureItem(first, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int wanted = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // The measured view goes to the scrap so the first layout can reuse it for position 0
            // or another item of its type.
            recycle(first);
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        // changed is true when the bounds moved or resized; then, as after a data change, every
        // child is rebuilt from firstPosition at the first child's current left edge.
        if (dataChanged || changed) {
            if (getChildCount() > 0) {
                firstLeft = getChildAt(0).getLeft();
            }
            for (int i = getChildCount() - 1; i >= 0; i--) {
                recycle(getChildAt(i));
            }
            removeAllViewsInLayout();
            int count = adapter.getCount();
            // When the data shrank past the first shown item, the list restarts from the last item
            // at the left padding, e.g. count 3 and firstPosition 5 give position 2; with count 0
            // it becomes 0 and nothing is added.
            if (firstPosition >= count) {
                firstPosition = Math.max(0, count - 1);
                firstLeft = getPaddingLeft();
            }
            dataChanged = false;
        }
        // Filling runs on every layout, not just after a rebuild, so a pass with unchanged data
        // only tops up gaps.
        fillAfter();
        fillBefore();
        correctEnds();
        notifyScroll();
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convert = null;
        // Negative view types are never pooled, so such items always get a null convertView.
        ArrayList<View> views = type >= 0 ? scrap.get(type) : null;
        if (views != null && !views.isEmpty()) {
            convert = views.remove(views.size() - 1);
        }
        View view = adapter.getView(position, convert, this);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        LayoutParams lp;
        // Foreign layout params are copied into this class's LayoutParams, which carries the view
        // type.
        if (params instanceof LayoutParams) {
            lp = (LayoutParams) params;
        } else if (params != null) {
            lp = new LayoutParams(params);
        } else {
            lp = (LayoutParams) generateDefaultLayoutParams();
        }
        lp.viewType = type;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * The view must carry this class's LayoutParams, which only views from obtainView are sure to
     * have.
     */
    private void recycle(View view) {
        int type = ((LayoutParams) view.getLayoutParams()).viewType;
        if (type < 0) {
            return;
        }
        ArrayList<View> views = scrap.get(type);
        if (views == null) {
            views = new ArrayList<View>();
            scrap.put(type, views);
        }
        views.add(view);
    }

    private void measureItem(View view, int heightSpec) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The inner size comes from the last layout, so before the first layout it is 0.
        int innerWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        int widthSpec;
        if (lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // -1 asks for the height to come from the item's own layout params; onMeasure passes an
        // explicit unspecified spec instead.
        if (heightSpec == -1) {
            if (lp.height >= 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else {
                // A WRAP_CONTENT height may grow up to the inner height but not past it.
                heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            }
        }
        view.measure(widthSpec, heightSpec);
    }

    private void addItem(View view, int index, int left) {
        addViewInLayout(view, index, view.getLayoutParams(), true);
        measureItem(view, -1);
        // Every item is top-aligned at the top padding; heights are not centred.
        int top = getPaddingTop();
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    /** Adds items after the last child until the right edge is filled. */
    private void fillAfter() {
        int count = adapter.getCount();
        int right = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : firstLeft;
        // Children always hold consecutive positions, so the next one to add is firstPosition plus
        // the child count.
        int position = firstPosition + getChildCount();
        // Stops once the right edge reaches the inner right edge or the data runs out, e.g. width
        // 600, no padding and 250-wide items from 0 add three items, ending at 750.
        while (right < getWidth() - getPaddingRight() && position < count) {
            View view = obtainView(position);
            addItem(view, -1, right);
            right = view.getRight();
            position++;
        }
    }

    /** Adds items before the first child until the left edge is filled. */
    private void fillBefore() {
        int left = getChildCount() > 0 ? getChildAt(0).getLeft() : firstLeft;
        while (left > getPaddingLeft() && firstPosition > 0) {
            firstPosition--;
            View view = obtainView(firstPosition);
            // Built inline rather than through addItem because the item goes in at child index 0
            // and is laid out leftwards from the current left edge.
            addViewInLayout(view, 0, view.getLayoutParams(), true);
            measureItem(view, -1);
            int top = getPaddingTop();
            view.layout(left - view.getMeasuredWidth(), top, left, top + view.getMeasuredHeight());
            left = view.getLeft();
        }
        if (getChildCount() > 0) {
            firstLeft = getChildAt(0).getLeft();
        }
    }

    /** Drops the children that have left the screen. */
    private void removeHidden() {
        // At least one child is always kept so firstPosition and the first left edge stay
        // anchored; an item whose right edge is exactly on the padding counts as hidden.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= getPaddingLeft()) {
            View view = getChildAt(0);
            removeViewInLayout(view);
            recycle(view);
            firstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth() - getPaddingRight()) {
            View view = getChildAt(getChildCount() - 1);
            removeViewInLayout(view);
            recycle(view);
        }
    }

    /** Keeps the first item from leaving a gap at the start and the last one a gap at the end. */
    private boolean correctEnds() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return false;
        }
        int shift = 0;
        View first = getChildAt(0);
        View last = getChildAt(childCount - 1);
        // lastShown is true only when the last child is the adapter's last item.
        boolean lastShown = firstPosition + childCount == adapter.getCount();
        int endGap = getWidth() - getPaddingRight() - last.getRight();
        if (lastShown && endGap > 0) {
            shift = endGap;
        }
        // With position 0 shown, the shift is cut back so the first item lands on the left
        // padding, e.g. first left 0, last right 500, width 600, no padding: endGap 100 gives
        // shift 100, but 0 + 100 > 0 so the shift becomes 0 and the short row stays at the start.
        if (firstPosition == 0) {
            int startLimit = getPaddingLeft() - first.getLeft();
            // If the first item starts off screen, e.g. at -50 with endGap 100, the shift becomes
            // 50, enough to put it on the padding and no further.
            if (first.getLeft() + shift > getPaddingLeft()) {
                shift = startLimit;
            }
        }
        if (shift != 0) {
            offsetItems(shift);
            // After the shift, any new gap on either side is filled from the data.
            fillBefore();
            fillAfter();
        }
        // firstLeft follows the first child so a later rebuild starts where the row now sits.
        firstLeft = getChildAt(0).getLeft();
        return shift != 0;
    }

    private void offsetItems(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    /**
     * Moves the items dx pixels towards the start (dx > 0) or the end (dx < 0); false when they
     * could not move at all.
     */
    private boolean scrollItemsBy(int dx) {
        if (adapter == null || getChildCount() == 0 || dx == 0) {
            return false;
        }
        int beforePosition = firstPosition;
        int beforeLeft = getChildAt(0).getLeft();
        // Children move by -dx, so a positive dx slides the row left and brings later items in
        // from the right.
        offsetItems(-dx);
        if (dx > 0) {
            fillAfter();
        } else {
            fillBefore();
        }
        // Hidden children are dropped before the second round of fills, and both sides are filled
        // and trimmed again so the screen stays covered whichever way the step went.
        removeHidden();
        fillBefore();
        fillAfter();
        removeHidden();
        // correctEnds undoes any part of the step that went past an end, which is what makes the
        // result false at the ends.
        correctEnds();
        notifyScroll();
        invalidate();
        // Movement is judged by the first position and its left edge before and after, e.g. a 30
        // px drag against the end is fully undone by correctEnds and gives false.
        return beforePosition != firstPosition || beforeLeft != getChildAt(0).getLeft();
    }

    private void notifyScroll() {
        if (scrollListener != null && adapter != null) {
            scrollListener.onScroll(this, firstPosition, getChildCount(), adapter.getCount());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                // A touch during a fling stops it and takes the gesture.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the touch slop the gesture becomes a drag: returning true takes the
                // remaining events from the child, and the parent is told not to take them away.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    // lastX restarts here so the slop distance itself is not scrolled.
                    lastX = event.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are not taken, so they go to whatever lies below.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                scroller.forceFinished(true);
                // Returning true on down keeps the later events of the gesture coming to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // A finger moving left gives a positive dx, which scrolls toward later items.
                    int dx = (int) (lastX - event.getX());
                    if (dx != 0) {
                        scrollItemsBy(dx);
                        // Only the whole pixels used are taken off lastX, so the fraction carries
                        // to the next move, e.g. lastX 100.0 and x 97.6 give dx 2 and lastX 98.0.
                        lastX -= dx;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        lastFlingX = 0;
                        // Negating the velocity makes the scroller's x grow after a leftward
                        // flick, matching the drag's sign; the bounds are so wide that only
                        // scrollItemsBy's end checks stop the fling.
                        scroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                        postOnAnimation(flingTask);
                    }
                } else {
                    // A gesture that never passed the touch slop counts as a tap.
                    clickItemAt((int) event.getX(), (int) event.getY());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void clickItemAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                // Child index i shows adapter position firstPosition + i.
                int position = firstPosition + i;
                performItemClick(child, position, adapter.getItemId(position));
                return;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending fling frame is removed so it does not run on a detached view.
        removeCallbacks(flingTask);
        scroller.forceFinished(true);
        super.onDetachedFromWindow();
    }
}
