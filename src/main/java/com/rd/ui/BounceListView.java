/*
 * Each constructor turns off fading edges and forces over-scroll on, and overScrollBy replaces the
 * vertical over-scroll limit with one derived from how far the list is already scrolled, while
 * leaving the horizontal limit as given.
 */
package com.rd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView with a limited over-scroll distance.
 */
public class BounceListView extends ListView {

	public BounceListView(Context context) {
		super(context);

		setupBounce();
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupBounce();
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupBounce();
	}

	@SuppressLint("NewApi")
	private void setupBounce() {
		setFadingEdgeLength(0);
		setOverScrollMode(View.OVER_SCROLL_ALWAYS);
	}

	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// max is the base allowance. E.g. at scrollY -30, (30 + 20) / 20 = 2 in integer division,
		// so the cap becomes 30 + 20 / 2 = 40 px, and at scrollY 0 it is exactly 20.
		final int max = 20;
		// 控制OverFling界限,如去掉None效果，注意OVER_SCROLL_NEVER与这句冲突。
		maxOverScrollY = Math.abs(scrollY) + max
				/ ((Math.abs(scrollY) + max) / max);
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
		// The rect arrives in the child's scrolled coordinates and is shifted into the list's
		// coordinates, so the superclass scrolls to the right place.
		rect.offset(child.getLeft() - child.getScrollX(), child.getTop()
				- child.getScrollY());
		return super.requestChildRectangleOnScreen(child, rect, immediate);
	}
}
