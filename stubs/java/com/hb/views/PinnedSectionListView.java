// Small working replacement for the pinned-section list library's PinnedSectionListView: a ListView
// that keeps the header row of the section on screen drawn at its top, pushed up by the next
// section's header as it arrives; a tap on the pinned header clicks that header's row.
package com.hb.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    /** An adapter whose rows of some view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener userScrollListener;
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedViewType;
    private int pinnedOffset;
    private boolean touchingPinned;
    private ListAdapter observedAdapter;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
            pinnedView = null;
        }
    };

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private PinnedSectionListAdapter sectionAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinned(int position) {
        PinnedSectionListAdapter sections = sectionAdapter();
        int type = getAdapter().getItemViewType(position);
        return sections != null && type >= 0 && sections.isItemViewTypePinned(type);
    }

    private void clearPinnedView() {
        if (pinnedPosition != -1 || pinnedOffset != 0) {
            invalidate();
        }
        pinnedPosition = -1;
        pinnedOffset = 0;
        touchingPinned = false;
    }

    void updatePinnedView(int first, int visible) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || sectionAdapter() == null || visible == 0 || getChildCount() == 0) {
            clearPinnedView();
            return;
        }
        int section = -1;
        for (int p = Math.min(first, adapter.getCount() - 1); p >= 0; p--) {
            if (isPinned(p)) {
                section = p;
                break;
            }
        }
        // No section above, or the section's own row is fully in place: nothing to pin.
        if (section == -1 || (section == first && getChildAt(0).getTop() >= getListPaddingTop())) {
            clearPinnedView();
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            int type = adapter.getItemViewType(section);
            View convert = pinnedView != null && pinnedViewType == type ? pinnedView : null;
            View view = adapter.getView(section, convert, this);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedViewType = type;
            pinnedPosition = section;
        }
        // The next section's header pushes the pinned one up as it reaches it.
        pinnedOffset = 0;
        int pinnedBottom = getListPaddingTop() + pinnedView.getHeight();
        for (int p = first + 1; p < first + visible && p < adapter.getCount(); p++) {
            if (isPinned(p)) {
                View next = getChildAt(p - first);
                if (next != null && next.getTop() < pinnedBottom) {
                    pinnedOffset = next.getTop() - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // No shadow is drawn under the pinned header here; the real view draws one by default and
        // offers setShadowVisible() to turn it off.
        super.dispatchDraw(canvas);
        if (pinnedView != null && pinnedPosition != -1) {
            int left = getListPaddingLeft();
            int top = getListPaddingTop();
            canvas.save();
            canvas.clipRect(left, top, left + pinnedView.getWidth(), top + pinnedView.getHeight() + pinnedOffset);
            canvas.translate(left, top + pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }

    private boolean isOnPinnedView(MotionEvent event) {
        if (pinnedView == null || pinnedPosition == -1) {
            return false;
        }
        int top = getListPaddingTop() + pinnedOffset;
        int left = getListPaddingLeft();
        float x = event.getX();
        float y = event.getY();
        return y >= top && y < top + pinnedView.getHeight() && x >= left && x < left + pinnedView.getWidth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && isOnPinnedView(event)) {
            touchingPinned = true;
            return true;
        }
        // Every event of a gesture that began on the pinned header is eaten, so that gesture never
        // scrolls the list and the header's own views get no touches; the real view passes touches
        // on to the pinned view and hands the gesture to the list once it moves past the touch
        // slop.
        if (touchingPinned) {
            if (action == MotionEvent.ACTION_UP) {
                touchingPinned = false;
                if (isOnPinnedView(event)) {
                    performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                touchingPinned = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
