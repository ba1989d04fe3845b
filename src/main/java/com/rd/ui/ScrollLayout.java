/*
 * Pages children horizontally, lays them side by side and lets a horizontal drag scroll the
 * content, clamped between the first child's left edge and the last child's right edge. On release
 * it either flings one page or snaps to the nearest one, and the Scroller animation is advanced
 * frame by frame in computeScroll. onInterceptTouchEvent and onTouchEvent share the gesture state:
 * lastTouchX, isDragging, activePointerId and velocityTracker. The settle listener fires only when
 * a smooth snap targets the last page while that page is already current.
 */
package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.rd.dialog.Logger2;
import com.landerix.kx.ui.support.MotionEventHelper;
import com.landerix.kx.ui.support.ViewCompatHelper;

public class ScrollLayout extends ViewGroup {
	private int gapPx;
	public interface OnPageChangeListener {
		void onPageSettled();
	}

	private OnPageChangeListener pageListener;

	public final void setPageListener(OnPageChangeListener onPageChangeListener) {
		pageListener = onPageChangeListener;
	}

	/**
	 * Page copied into currentPage by the constructor, so scrolling starts from index 0.
	 */
	private int initialPage = 0;

	/**
	 * When false, scrollToPage jumps with no animation, and onInterceptTouchEvent never claims a
	 * gesture.
	 */
	private boolean smoothScroll = true;

	private Scroller scroller;

	/**
	 * Index of the last page a scroll targeted, always clamped to 0..childCount-1 before it is
	 * stored.
	 */
	private int currentPage;
	private int maxFlingVelocity;
	/**
	 * Holds INVALID_POINTER (-1) outside a gesture; a MOVE in onInterceptTouchEvent is ignored
	 * while it has that value.
	 */
	private int activePointerId = -1;
	private VelocityTracker velocityTracker;

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		scroller = new Scroller(context);
		currentPage = initialPage;

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// Two density-independent pixels turned into device pixels, e.g. density 3.0 gives 6.
		gapPx = (int)(2.0F * density);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right from x 0 with top 0, each at its own measured size;
		// two children 400 wide end up at 0..400 and 400..800.
		int left = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = this.getChildAt(i);

			if (child.getVisibility() != View.GONE) {
				// children that cannot be laid out right now are skipped
				try {
					int width = child.getMeasuredWidth();
					child.layout(left, 0, left + width,
							child.getMeasuredHeight());
					left += width;
				} catch (IllegalStateException e) {
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// Each child gets the parent's specs unchanged, so under an EXACTLY width every child
			// is as wide as this view, and one page equals getWidth().
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void snapToNearestPage() {
		final int width = getWidth();
		// Rounds scrollX to the nearest page. With width 400, scrollX 650 gives (650+200)/400 = 2
		// and scrollX 550 gives 1. The integer division needs a nonzero width, so the view must
		// already be laid out.
		int page = (getScrollX() + (width / 2)) / width;
		scrollToPage(page);
	}

	private void scrollToPage(int page) {
		if (!smoothScroll) {
			currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
			scrollTo(currentPage * getWidth(), 0);
		} else {
			page = Math.max(0, Math.min(page, getChildCount() - 1));
			// The listener is reached only when the target equals the current page and is the last
			// one, and the call comes before the scroll-distance check.
			if (page == currentPage && getChildCount() - 1 == page) {
				if (pageListener != null) {
					pageListener.onPageSettled();
				}
			}
			if (getScrollX() != (getWidth() * page)) {

				final int delta = (getWidth() * page) - getScrollX();
				// The duration in milliseconds equals the distance in pixels, so a 400 px snap
				// animates for 400 ms.
				scroller.startScroll(getScrollX(), 0, delta, 0,
						Math.abs(delta));
				// currentPage changes only when an animation actually starts; a target already at
				// its offset leaves it untouched.
				currentPage = page;
				invalidate();
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs. Each frame scrolls to the
		// interpolated x and posts another invalidate, which calls computeScroll again until the
		// Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (pageListener != null) {
		}
	}
	
	private float lastTouchX;
	private int touchSlop;
	private static final int INVALID_POINTER = -1;
	private int isDragging = 0;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the touch with the children when there is nothing to page or
		// smooth scrolling is off.
		if (getChildCount() == 0 || smoothScroll == false) {
			return false;
		}
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		final float x = ev.getX();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The offset is updated first, so an animation whose time has already run out reports
			// finished and is not aborted.
			scroller.computeScrollOffset();
			lastTouchX = x;
			activePointerId = MotionEventHelper.getPointerId(ev, 0);
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			isDragging = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE: {
			if (activePointerId != INVALID_POINTER) {

				// Scroll to follow the motion event
				final int dx = (int) (lastTouchX - x);
				if (Math.abs(dx) > touchSlop) {
					isDragging = 1;
				}
				if (isDragging == 1) {
					lastTouchX = x;
					// Start scrolling
					int scrollX = getScrollX();
					if (dx < 0) {
						if (scrollX > 0) {
							// Stops at the left edge: with scrollX 30 and dx -50, the view scrolls
							// by -30.
							scrollBy(Math.max(-scrollX, dx), 0);
						}
					} else if (dx > 0) {
						View child = getChildAt(getChildCount() - 1);
						// Space left before the last child's right edge reaches the view's right
						// edge. With three 400 px pages, right is 1200, and scrollX 700 leaves
						// 100, so a dx of 150 scrolls only 100.
						int availableToScroll = child.getRight() - scrollX
								- getWidth();
						if (availableToScroll > 0) {
							scrollBy(Math.min(availableToScroll, dx), 0);
						}
					}

					ViewCompatHelper.postInvalidateOnAnimation(this);
					// Returning true takes the gesture away from the children, and later events
					// arrive in onTouchEvent.
					return true;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			// Falls through, so UP also frees the pointer and the tracker and clears isDragging,
			// just as CANCEL does.
			snapToNearestPage();
			// fall through
		case MotionEvent.ACTION_CANCEL:
			activePointerId = INVALID_POINTER;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			if (action != MotionEvent.ACTION_UP) {
				Logger2.log("ScrollLayout", "onInterceptTouch ACTION_CANCEL!");
			}

			isDragging = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onPointerUp(ev);
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = x;
			activePointerId = MotionEventHelper.getPointerId(ev, 0);
			isDragging = scroller.isFinished() == true ? 0 : 1;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final float x = ev.getX();

			// Scroll to follow the motion event
			final int dx = (int) (lastTouchX - x);
			// Once the slop is passed, isDragging stays 1 until UP or CANCEL, so later small moves
			// still scroll.
			if (Math.abs(dx) > touchSlop) {
				isDragging = 1;
			}
			if (isDragging == 1) {

				lastTouchX = x;
				// Start scrolling
				int scrollX = getScrollX();
				if (dx < 0) {
					if (scrollX > 0) {
						scrollBy(Math.max(-scrollX, dx), 0);
					}
				} else if (dx > 0) {
					View child = getChildAt(getChildCount() - 1);
					int availableToScroll = child.getRight() - scrollX
							- getWidth();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, dx), 0);
					}
				}

				ViewCompatHelper.postInvalidateOnAnimation(this);
			}

			break;
		}
		case MotionEvent.ACTION_UP:
			if (isDragging == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Units of 1000 give pixels per second, capped at the system maximum fling speed;
				// positive means the finger moved right.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				final int initialVelocity = (int) velocityTracker.getXVelocity();

				// A fling faster than 600 px/s moves exactly one page, otherwise the position
				// snaps, e.g. -900 px/s on page 1 of 3 goes to page 2.
				if (initialVelocity > 600 && currentPage > 0) {
					// Fling hard enough to move left
					scrollToPage(currentPage - 1);
				} else if (initialVelocity < -600
						&& currentPage < getChildCount() - 1) {
					// Fling hard enough to move right
					scrollToPage(currentPage + 1);
				} else {
					snapToNearestPage();
				}
				// The tracker is released only after a drag; a tap keeps it, and the next event
				// reuses it.
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			isDragging = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			final int index = MotionEventHelper.getActionIndex(ev);
			lastTouchX = MotionEventHelper.getX(ev, index);
			activePointerId = MotionEventHelper.getPointerId(ev, index);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			onPointerUp(ev);
			// Re-reads x for whichever pointer is active after onPointerUp, so the next MOVE
			// measures dx from that finger.
			lastTouchX = MotionEventHelper.getX(ev, MotionEventHelper.findPointerIndex(ev, activePointerId));
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToNearestPage();
			isDragging = 0;
			break;
		}
		return true;
	}

	private void onPointerUp(MotionEvent ev) {
		final int pointerIndex = MotionEventHelper.getActionIndex(ev);
		final int pointerId = MotionEventHelper.getPointerId(ev, pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastTouchX = MotionEventHelper.getX(ev, newPointerIndex);
			activePointerId = MotionEventHelper.getPointerId(ev, newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}
}
