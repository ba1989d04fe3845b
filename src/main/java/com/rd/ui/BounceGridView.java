/*
 * A GridView that always allows over-scroll, turns fading edges off, and recomputes the vertical
 * over-scroll limit from the current scroll position on every overScrollBy call.
 */
package com.rd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class BounceGridView extends GridView {

	public BounceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupBounce();
	}

	public BounceGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupBounce();
	}

	@SuppressLint("NewApi")
	private void setupBounce() {
		setFadingEdgeLength(0);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		final int max = 20;
		// 控制OverFling界限,如去掉None效果，注意OVER_SCROLL_NEVER与这句冲突。
		maxOverScrollY = Math.abs(scrollY) + max / ((Math.abs(scrollY) + max) / max);
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rect,
			boolean immediate) {
		// Moves the rect from the child's own scrolled coordinates into this grid's coordinates
		// before the superclass scrolls it into view.
		rect.offset(child.getLeft() - child.getScrollX(), child.getTop()
				- child.getScrollY());
		return super.requestChildRectangleOnScreen(child, rect, immediate);
	}
}
