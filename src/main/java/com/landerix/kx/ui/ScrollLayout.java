/*
 * A horizontal pager that lays visible children side by side and scrolls the view one width per
 * page. A drag moves scrollX directly, clamped between the first child and the right edge of the
 * last one. On release, a fast fling turns one page and anything slower snaps to the nearest page,
 * animated by a Scroller that computeScroll advances each frame. onInterceptTouchEvent and
 * onTouchEvent share lastTouchX, touchState, activePointerId and velocityTracker, so a drag caught
 * in one continues in the other. When an indicator view is set, each scroll change slides it to
 * the matching slot.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Scroller;

import com.landerix.kx.util.DebugLog;
import com.landerix.kx.ui.support.PointerUtils;
import com.landerix.kx.ui.support.ViewCompatHelper;

public class ScrollLayout extends ViewGroup {

	private static final String TAG = "ScrollLayout";
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Pixels per second, matching the 1000 ms unit passed to computeCurrentVelocity.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int defaultPage = 0;	//默认显示page为0
	private int currentPage;
	private int touchState = TOUCH_STATE_REST;
	/**
	 * When false, scrollToPage jumps instead of animating and onInterceptTouchEvent never takes a
	 * gesture.
	 */
	private boolean animated = true;
	private float lastTouchX;		//记录最后触碰地方的坐标
	private int touchSlop;
	private int maxFlingVelocity;
	private ScrollListener listener;
	private View indicator;
	private int scrollMarginPx;
	/**
	 * The last translation given to the indicator, used as the start of its next animation so it
	 * moves on from where it stopped.
	 */
	private float indicatorOffset = 0f;

	/**
	 * The pointer whose x drives the drag. It is INVALID_POINTER_ID after an intercepted UP or
	 * CANCEL.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;

	public interface ScrollListener {
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		float screenDensity = context.getResources().getDisplayMetrics().density;

		scroller = new Scroller(context);
		currentPage = defaultPage;

		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();	//不计算到touch事件的距离
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scrollMarginPx = (int) (2 * screenDensity);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right from x=0 at their measured sizes, and GONE children
		// take no space. For example, three children 1080 wide sit at 0, 1080 and 2160.
		int childLeft = 0;
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				try{
					int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft + childWidth,
							childView.getMeasuredHeight());
					childLeft += childWidth;
				}catch (IllegalStateException exception) {
					;
				}
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Children get this view's own specs, so with an EXACTLY width each page is as wide as
			// the view, which the page*getWidth() arithmetic relies on.
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void snapToNearestPage() {
		final int width = getWidth();
		// Adding half a width rounds to the nearest page. For example, with a width of 1080,
		// scrollX 1700 gives 2240/1080 = 2 and scrollX 1500 gives 2040/1080 = 1.
		final int page = (getScrollX() + (width / 2)) / width;

		scrollToPage(page);
	}

	private void scrollToPage(int page) {
		if (!animated) {
			// Clamped to 0..childCount-1. With no children, min gives -1 and max lifts it to 0.
			currentPage = Math.max(0, Math.min(page, getChildCount() - 1));

			scrollTo(currentPage * getWidth(), 0);
		} else {
			page = Math.max(0, Math.min(page, getChildCount() - 1));

			// No scroll starts and currentPage stays as it is when the view already rests on the
			// target page.
			if (getScrollX() != (page * getWidth())) {
				final int delta = (page * getWidth()) - getScrollX();
				// The duration equals the distance in milliseconds. For example, a 540 px scroll
				// takes 540 ms.
				scroller.startScroll(getScrollX(), 0, delta, 0, Math
						.abs(delta) * 1);
				currentPage = page;
				invalidate();
			}
		}
	}

	public void computeScroll() {
		// While the scroller is running, each frame moves scrollX and posts another invalidate,
		// which calls computeScroll again on the next frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (indicator != null) {
			// Each child gets a slot of width/childCount, and the indicator is centred in the slot
			// for the current scroll. For example, a width of 1080 with 3 children and a 100 px
			// indicator at scrollX 1080 gives 360*1 + 130 = 490.
			float slideWidth = ((float) getWidth()) / getChildCount();
			float indicatorOffset = slideWidth * (((float) l) / getWidth())
					+ (slideWidth - indicator.getWidth()) / 2f;

			// The animation starts from the previous offset. fillAfter keeps the indicator at the
			// end point because a TranslateAnimation does not move the view's layout position.
			TranslateAnimation anim = new TranslateAnimation(this.indicatorOffset,
					indicatorOffset, 0f, 0f);
			
			this.indicatorOffset = indicatorOffset;
			
			anim.setDuration(100);
			anim.setFillAfter(true);
			indicator.startAnimation(anim);
		}
	}
	
	
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		
		if (!animated) {
			return false;
		}
		
		final int action = event.getAction();
		final int actionMasked = action & MotionEvent.ACTION_MASK;
		final float x = event.getX();
		
		// The tracker is obtained lazily and released on an intercepted UP or CANCEL.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		
        switch (actionMasked) {
        	case MotionEvent.ACTION_DOWN: {
        		// A DOWN during a running page scroll stops it where it is, so the finger takes
        		// over from that position.
        		scroller.computeScrollOffset();
        		lastTouchX = x;
        		activePointerId = PointerUtils.getPointerId(event, 0);
        		if (!scroller.isFinished()) {
        			scroller.abortAnimation();
        		}
        		
        		touchState = scroller.isFinished() ? TOUCH_STATE_REST
        				: TOUCH_STATE_SCROLLING;
        		DebugLog.d(TAG, "onInterceptTouch ACTION_DOWN!");
        		break;
        	}
            case MotionEvent.ACTION_POINTER_UP:
	    		onPointerUp(event);
	    		DebugLog.d(TAG, "onInterceptTouch ACTION_POINTER_UP!");
	    		break;
	    	case MotionEvent.ACTION_MOVE: {
	    		// A MOVE with no active pointer, such as after a CANCEL, is never intercepted.
	    		if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
	    			return false;
	            }
	    		
	    		// xDiff is positive when the finger moves left, which scrolls toward later pages.
	    		// For example, lastTouchX 300 and x 280 give xDiff 20.
	    		final int xDiff = (int) (lastTouchX - x);
	    		boolean xMoved = Math.abs(xDiff) > touchSlop;
	    							                         	
	    		if (xMoved) {
	    			touchState = TOUCH_STATE_SCROLLING;
	    		}
	    		
	    		DebugLog.d(TAG, "onInterceptTouch ACTION_MOVE!");
	    		
	    		if (touchState == TOUCH_STATE_SCROLLING) {
	    			DebugLog.d(TAG, "onInterceptTouch ACTION_MOVE TOUCH_STATE_SCROLLING!");
	    			lastTouchX = x;
	    			
	    			final int scrollX = getScrollX();
	                // Left drags stop at scrollX 0, and right drags stop where the last child's
	                // right edge meets the view's right edge. For example, rightEdge 3240, width
	                // 1080 and scrollX 2000 leave 160 px, so an xDiff of 200 scrolls only 160.
	                if (xDiff < 0) {
	                    if (scrollX > 0) {
	                        scrollBy(Math.max(-scrollX, xDiff), 0);
	                    }
	                } else if (xDiff > 0) {
	                	final int rightEdge = getChildAt(getChildCount() - 1).getRight();
	                    final int availableToScroll = rightEdge - scrollX - getWidth();
	                    if (availableToScroll > 0) {
	                        scrollBy(Math.min(availableToScroll, xDiff), 0);
	                    }
	                }
	                ViewCompatHelper.postInvalidateOnAnimation(this);
	                // Returning true takes the gesture from the children, and later events of the
	                // gesture go to onTouchEvent.
	                return true;
	    		}
	    		break;
	    	}
            case MotionEvent.ACTION_UP:
                // An UP seen while intercepting ignores velocity and only snaps to the nearest
                // page.
                snapToNearestPage();
                DebugLog.d(TAG, "onInterceptTouch ACTION_UP!");
                // fall through to the shared cleanup
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (velocityTracker != null) {
                	velocityTracker.recycle();
                	velocityTracker = null;
                }
                // UP falls into this case for cleanup, so the message is logged only for a real
                // cancel.
                if (actionMasked != MotionEvent.ACTION_UP) {
                	DebugLog.d(TAG, "onInterceptTouch ACTION_CANCEL!");
                } 
                touchState = TOUCH_STATE_REST;
                break;
        }
        return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		
		velocityTracker.addMovement(event);
		
		final int action = event.getAction();
		final float x = event.getX();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = x;
			activePointerId = PointerUtils.getPointerId(event, 0);
			touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			DebugLog.d(TAG, "onTouchEvent ACTION_DOWN!");
			break;
		case MotionEvent.ACTION_MOVE:
			DebugLog.d(TAG, "onTouchEvent ACTION_MOVE!");
			final int xDiff = (int) (lastTouchX - x);
			boolean xMoved = Math.abs(xDiff) > touchSlop;
			
			if (xMoved) {
				touchState = TOUCH_STATE_SCROLLING;
            }
			
			if (touchState == TOUCH_STATE_SCROLLING) {

                lastTouchX = x;
                final int scrollX = getScrollX();
                if (xDiff < 0) {
                    if (scrollX > 0) {
                        scrollBy(Math.max(-scrollX, xDiff), 0);
                    }
                } else if (xDiff > 0) {
                    final int rightEdge = getChildAt(getChildCount() - 1).getRight();
                    final int availableToScroll = rightEdge - scrollX - getWidth();
                    
                    if (availableToScroll > 0) {
                        scrollBy(Math.min(availableToScroll, xDiff), 0);
                    }
                }
                ViewCompatHelper.postInvalidateOnAnimation(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToNearestPage();
			touchState = TOUCH_STATE_REST;
			DebugLog.d(TAG, "onTouchEvent ACTION_CANCEL!");
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity is in pixels per second, capped at the system maximum. A positive value
				// means the finger moved right, toward the previous page. For example, on page 2
				// of 3 children, 900 goes to page 1, while -900 cannot pass the last page and
				// snaps to the nearest one.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				
				if (velocityX > SNAP_VELOCITY && currentPage > 0) {
					scrollToPage(currentPage - 1);
				} else if (velocityX < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
					scrollToPage(currentPage + 1);
				} else {
					snapToNearestPage();
				}
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			DebugLog.d(TAG, "onTouchEvent ACTION_UP!");
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			DebugLog.d(TAG, "ACTION_POINTER_DOWN");
			final int index = PointerUtils.getActionIndex(event);
	        // The new pointer becomes the active one, and lastTouchX is reset to its x so the drag
	        // does not jump.
	        lastTouchX = PointerUtils.getX(event, index);
	        activePointerId = PointerUtils.getPointerId(event, index);
		    break;
	    }
		case MotionEvent.ACTION_POINTER_UP: {
			onPointerUp(event);
			// onPointerUp may have switched activePointerId, so its current index is looked up
			// again before lastTouchX is read.
			int index = PointerUtils.findPointerIndex(event, activePointerId);
			DebugLog.d(TAG, String.format("ACTION_POINTER_UP pointer index:%d", index));
			lastTouchX = PointerUtils.getX(event, index);
			break;
        }
		}
		return true;
	}
	
	/**
	 * Only lifting the active pointer matters. Index 1 takes over when index 0 lifts, and index 0
	 * otherwise. Clearing the tracker keeps the fling speed from mixing two fingers' movement.
	 */
	private void onPointerUp(MotionEvent event) {
        final int actionIndex = PointerUtils.getActionIndex(event);
        if (PointerUtils.getPointerId(event, actionIndex) == activePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newIndex = (actionIndex == 0) ? 1 : 0;
            lastTouchX = PointerUtils.getX(event, newIndex);
            activePointerId = PointerUtils.getPointerId(event, newIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

}
