/*
 * A HorizontalScrollView that records its first inflated child and otherwise passes touch and
 * measuring straight to the platform behaviour.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ElasticHScrollView extends HorizontalScrollView {
	private Rect childBounds = new Rect();
	/**
	 * Static, so one value is shared by every instance.
	 */
	public static boolean enabled = true;
	private View contentView;

	public ElasticHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * contentView stays null when nothing was inflated inside.
	 */
	@Override
	protected void onFinishInflate() {
		if (this.getChildCount()>0) {
			contentView = this.getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		super.measureChild(child, parentWidthMeasureSpec,
				parentHeightMeasureSpec);
	}
}
