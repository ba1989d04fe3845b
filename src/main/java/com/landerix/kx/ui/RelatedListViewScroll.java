package com.landerix.kx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.rd.dialog.Logger2;
import com.rd.ui.ListViewBottomScroll;
import com.rd.ui.ListViewHeaderScroll;
import com.landerix.kx.R;

/**
 * ListView with a pull-down header and a pull-up footer that scroll back
 * after the touch is released.
 */
public class RelatedListViewScroll extends ListView implements
		android.widget.AbsListView.OnScrollListener {

	// the interface to trigger loading
	private OnLoadListener loadListener;

	// -- header view
	private RelativeLayout headerContent;
	private boolean headerEnabled = true;
	private boolean headerLoading = false;

	private ListViewHeaderScroll headerScroll;
	private int headerHeight; // header view content height

	// -- footer view
	private boolean footerEnabled = true;
	private boolean footerLoading;
	private ListViewBottomScroll footerScroll; // 底部ListViewBottomScroll
	private int footerHeight;

	private RelativeLayout footerContent;

	private Scroller scroller; // used for scroll back
	private OnScrollListener scrollListener; // user's scroll listener

	private float lastTouchY = -1; // save event y

	private int scrollTarget; // 0 scrolls the header back, 1 the footer
	private int itemCount;

	public RelatedListViewScroll(Context context) {
		super(context);
		initViews(context);
	}

	public RelatedListViewScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public RelatedListViewScroll(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Sets up the release animation and builds the header and footer views. Their heights stay 0
	 * until their first layout.
	 */
	private void initViews(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Goes to super because the override below only stores the caller's listener. Calling it
		// here would never register this view with the ListView.
		super.setOnScrollListener(this); // this view's own listener

		// initialize the listView header view
		headerScroll = new ListViewHeaderScroll(context);
		headerContent = (RelativeLayout) headerScroll
				.findViewById(R.id.xlistview_header_content);
		headerScroll.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Read after layout, because the height is 0 before measuring. Pulling
						// past this height arms a refresh.
						headerHeight = headerContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		// initialize the listView bottom footer view
		footerScroll = new ListViewBottomScroll(context);
		footerContent = (RelativeLayout) footerScroll
				.findViewById(R.id.lv_footer_content);
		footerScroll.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						footerHeight = footerContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	// listView add bottom footer
	public final void addBottomFooter() {
		addFooterView(footerScroll);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	// hide headerContent
	public final void hideHeaderContent() {
		headerEnabled = false;
		if (!headerEnabled) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	// true shows the loading footer, false the no-more-data footer
	public final void setBottomLoading(boolean ans) {
		if (ans) {
			footerScroll.showFooter(); // more loading
		} else {
			footerScroll.showNoMore(); // no more data
		}
	}

	/**
	 * Set to true when you want to enable the bottom, and set to false when you
	 * want to disable the bottom
	 */
	public final void setFooterEnabled(boolean enabled) {
		this.footerEnabled = enabled;
		if (!this.footerEnabled) {
			footerScroll.collapseFooter();
			footerScroll.showFooter();
			footerScroll.setOnClickListener(null);
		} else {
			footerLoading = false;
			footerScroll.expandFooter();
			footerScroll.setState(0);
			footerScroll.setOnClickListener(null);
		}
	}

	/**
	 * Does nothing unless a release started a refresh. With headerLoading cleared, the header
	 * animates back to 0.
	 */
	public final void finishHeaderLoading() {
		if (headerLoading) {
			headerLoading = false;
			resetHeaderPosition();
		}
	}

	/**
	 * Does nothing unless a release started loading more.
	 */
	public final void finishFooterLoading() {
		if (footerLoading) {
			footerLoading = false;
			footerScroll.setState(0);
			footerScroll.collapseFooter();
		}
	}

	private void updateScrollListener() {
		if (scrollListener instanceof ListScrollListener) {
			ListScrollListener l = (ListScrollListener) scrollListener;
		}
	}

	private void resetHeaderPosition() {
		int height = headerScroll.getHeaderHeight();
		// Skips when the header is already closed, or when it is refreshing and is no taller than
		// its content.
		if ((height == 0)| (headerLoading && height <= headerHeight)) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is reloading
		if (headerLoading && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollTarget = 0; // scroll the header
		// Example: height 300, headerHeight 120 and refreshing gives a scroll from 300 by -180 to
		// 120 over 400 ms. Not refreshing, it goes to 0.
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	// 上拉
	private void updateFooterMargin(float delta) {
		// A positive delta grows the margin, so the footer opens further.
		int height = footerScroll.getBottomMargin() + (int) delta;
		if (footerEnabled && !footerLoading) {
			if (height > footerHeight) { // exceed footer height
				footerScroll.setState(1);
			} else {
				footerScroll.setState(0);
			}
		}
		footerScroll.setBottomMargin(height);
		footerScroll.requestLayout();

		Logger2.log("RelatedListView", "setBottomMargin:" + height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// -1 means there is no reference point. Taking the current Y makes the first MOVE delta 0
		// when the DOWN was never seen here.
		if (lastTouchY == -1) {
			lastTouchY = event.getRawY();
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastTouchY = event.getRawY();
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// Positive when the finger moves down.
			float deltaY = event.getRawY() - lastTouchY;
			lastTouchY = event.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (headerScroll.getHeaderHeight() > 0 || deltaY > 0)) {
				// the header grows by a third of the finger movement
				float v = deltaY / 3.0F;
				// first item is showing, header has shown or
				// pull down.
				headerScroll.setHeaderHeight((int) v
						+ headerScroll.getHeaderHeight());
				// States only change when idle, so a running refresh keeps state 2.
				if (headerEnabled && !headerLoading) {
					if (headerScroll.getHeaderHeight() > headerHeight) {
						// exceed the header height limit
						headerScroll.setState(1);
					} else {
						headerScroll.setState(0);
					}
				}
				// 滚动到第一条
				setSelection(0); // scroll to top each time
				updateScrollListener();
			}
			// bottom
			else if (getLastVisiblePosition() == itemCount - 1
					&& (footerScroll.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				if (footerEnabled) {
					// decide real distance to pull
					updateFooterMargin(-deltaY / 3.0F);
				} else {
					// A zero delta keeps the margin where it is, so a disabled footer cannot be
					// pulled.
					updateFooterMargin(0);
				}
			}
			break;
		}
		// Runs for every action other than DOWN and MOVE, including UP and CANCEL.
		default: {
			lastTouchY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (headerEnabled
						&& headerScroll.getHeaderHeight() > headerHeight) {
					// Stays true until finishHeaderLoading, so resetHeaderPosition stops the
					// header at headerHeight instead of 0.
					headerLoading = true;
					headerScroll.setState(2);
					if (loadListener != null) {
						footerScroll.collapseFooter();
						footerScroll.showFooter();
						OnLoadListener listener = loadListener;
						listener.onLoad();
					}
				}
				resetHeaderPosition();
			}
			if (getLastVisiblePosition() == itemCount - 1) {
				// invoke load more.
				if (footerEnabled && !footerLoading
						&& footerScroll.getBottomMargin() > footerHeight) {
					// Stays true until finishFooterLoading. While it is true, updateFooterMargin
					// leaves the state alone.
					footerLoading = true;
					footerScroll.setState(2);
					if (loadListener != null) {
						loadListener.onLoad();
					}
				}

				// scroller back
				int bottomMargin = footerScroll.getBottomMargin();
				if (bottomMargin > 0) {
					scrollTarget = 1; // scroll the footer
					// The margin always animates back to 0, even while loading.
					scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
					invalidate();
				}
			}
			break;
		}
		}
		// Always passed on so normal list scrolling and item clicks still work.
		return super.onTouchEvent(event);
	}

	// scrolls the header or footer back
	@Override
	public void computeScroll() {
		// Called during drawing. postInvalidate asks for further frames until the scroller
		// finishes.
		if (scroller.computeScrollOffset()) {
			// Target headerListView
			if (scrollTarget == 0) {
				// scrollTarget decides whether the current value is a header height or a footer
				// margin.
				headerScroll.setHeaderHeight(scroller.getCurrY());
			} else {
				// Target footerListView
				footerScroll.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			updateScrollListener();
		}
		super.computeScroll();
	}

	// keeps the user's listener; this view stays the ListView's listener
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored only. This view stays the ListView's listener and forwards both callbacks.
		scrollListener = l;
	}

	// 滚动
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Kept for the last-row checks in onTouchEvent.
		itemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public final void setLoadListener(OnLoadListener l) {
		this.loadListener = l;
	}

	/**
	 * Scroll listener type checked when the header or footer scrolls back.
	 */
	public interface ListScrollListener extends OnScrollListener {
	}

	public interface OnLoadListener {
		void onLoad();
	}

}
