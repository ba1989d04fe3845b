/*
 * Button that ignores repeated clicks within an interval and tints its background and bitmap
 * compound drawables by state: grey when disabled, darker while pressed. Drawables passed in are
 * wrapped in stateful subclasses whose onStateChange calls updateColorFilter, so the button's
 * drawable state drives the tint. disableColorFilter stops the tint from being changed from then
 * on. The button also reports itself focused when its ellipsize is marquee.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class ExtButton extends Button {
	/**
	 * Sets each of red, green and blue to 0.2 times their sum and keeps alpha, so colors turn a
	 * darkened grey; pure red 255 becomes 51 in every channel.
	 */
	static final ColorFilter disabledFilter = new ColorMatrixColorFilter(
			new ColorMatrix(new float[] { 0.2f, 0.2f, 0.2f, 0f, 0f, 0.2f,
					0.2f, 0.2f, 0f, 0f, 0.2f, 0.2f, 0.2f, 0f, 0f, 0f, 0f, 0f,
					1f, 0f }));
	/**
	 * Scales each channel by 0x88/0xff and adds 1, so a red of 200 becomes about 107.
	 */
	static final ColorFilter pressedFilter = new LightingColorFilter(0xff888888,
			0x00010101);
	/**
	 * Minimum gap in milliseconds between accepted clicks.
	 */
	private int clickInterval = 1500;
	private long lastClickTime;
	private boolean filterEnabled = true;

	public final void disableColorFilter() {
		this.filterEnabled = false;
	}

	public ExtButton(Context context) {
		this(context, null);
	}

	public ExtButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ignores clicks that follow the previous one within the click interval
	@Override
	public boolean performClick() {
		boolean checkClick = true;
		long currentTime = System.currentTimeMillis();
		long elapsedTime = currentTime - this.lastClickTime;
		// The gap counts from the last accepted click: with the last accepted click at 10000 ms, a
		// click at 11000 gives 1000, which is under 1500, so it is dropped and lastClickTime stays
		// put. A gap of zero or less is accepted.
		if (0L < elapsedTime && elapsedTime < this.clickInterval) {
			checkClick = false;
		} else {
			this.lastClickTime = currentTime;
			checkClick = super.performClick();
		}
		return checkClick;
	}

	@Override
	public boolean isFocused() {
		// A marquee only scrolls while the view has focus, so reporting focus keeps the text
		// scrolling at all times.
		if (getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
			return true;
		}
		return super.isFocused();
	}

	public final void setClickInterval(int clickInterval) {
		this.clickInterval = clickInterval;
	}

	public final void clearCompoundDrawables() {
		// Goes through the override below, so all four sides are set to null.
		setCompoundDrawables(null, null, null, null);
	}

	final void updateColorFilter(Drawable drawable,
			int[] drawableState) {
		boolean pressed = false;
		boolean enabled = false;
		for (int state : drawableState) {
			if (state == android.R.attr.state_enabled) {
				enabled = true;
			} else if (state == android.R.attr.state_pressed) {
				pressed = true;
			}
		}
		// When filtering is off the current filter stays, but the drawable is still redrawn.
		if (this.filterEnabled) {
			if (enabled && pressed) {
				drawable.setColorFilter(pressedFilter);
			} else if (!enabled) {
				drawable.clearColorFilter();
				drawable.setColorFilter(disabledFilter);
			} else {
				drawable.clearColorFilter();
			}
		}
		drawable.invalidateSelf();
	}

	public void setBackgroundDrawable(Drawable d) {
		if (d != null) {
			// The background is wrapped so its state changes reach updateColorFilter; null is
			// passed on as it is.
			super.setBackgroundDrawable(new StateLayerDrawable(d));
		} else {
			super.setBackgroundDrawable(d);
		}
	}

	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		if ((top != null) && ((top instanceof BitmapDrawable))) {
			// A bitmap drawable is rebuilt as a stateful one, and its bounds are copied over,
			// because setCompoundDrawables draws with the bounds already set. Other drawable types
			// pass through without a tint.
			BitmapDrawable oldTop = (BitmapDrawable) top;
			Rect topBounds = new Rect(top.getBounds());
			top = new StateBitmapDrawable(oldTop.getBitmap());
			top.setBounds(topBounds);
		}
		if ((left != null) && ((left instanceof BitmapDrawable))) {
			BitmapDrawable oldLeft = (BitmapDrawable) left;
			Rect leftBounds = new Rect(left.getBounds());
			left = new StateBitmapDrawable(oldLeft.getBitmap());
			left.setBounds(leftBounds);
		}
		if ((right != null) && ((right instanceof BitmapDrawable))) {
			BitmapDrawable oldRight = (BitmapDrawable) right;
			Rect rightBounds = new Rect(right.getBounds());
			right = new StateBitmapDrawable(oldRight.getBitmap());
			right.setBounds(rightBounds);
		}
		if ((bottom != null) && ((bottom instanceof BitmapDrawable))) {
			BitmapDrawable oldBottom = (BitmapDrawable) bottom;
			Rect bottomBounds = new Rect(bottom.getBounds());
			bottom = new StateBitmapDrawable(oldBottom.getBitmap());
			bottom.setBounds(bottomBounds);
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	protected final class StateBitmapDrawable extends BitmapDrawable {
		public StateBitmapDrawable(Bitmap bitmap) {
			super(bitmap);
		}

		protected final boolean onStateChange(int[] drawableState) {
			ExtButton.this.updateColorFilter(this, drawableState);
			return super.onStateChange(drawableState);
		}

		/**
		 * Reporting stateful makes the view push state changes to this drawable, which is what
		 * calls onStateChange.
		 */
		public final boolean isStateful() {
			return true;
		}
	}

	protected final class StateLayerDrawable extends LayerDrawable {
		public StateLayerDrawable(Drawable drawable) {
			super(new Drawable[] { drawable });
		}

		protected final boolean onStateChange(int[] drawableState) {
			ExtButton.this.updateColorFilter(this, drawableState);
			return super.onStateChange(drawableState);
		}

		public final boolean isStateful() {
			return true;
		}
	}
}
