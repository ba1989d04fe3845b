/*
 * An ImageView that drops to 40% opacity while disabled. Before drawing it fills the canvas black,
 * and it draws nothing more when its bitmap has been recycled.
 */
package com.rd.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that is drawn dimmed while disabled.
 */
public class TwoStateImageView extends ImageView {
	private final float disabledAlpha = 0.4F;

	private boolean dimWhenDisabled = true;

	public TwoStateImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		if (dimWhenDisabled) {
			if (enabled) {
				setAlpha(255);
			} else {
				// setAlpha here takes 0..255, so 0.4 × 255 rounds to 102.
				setAlpha(Math.round(disabledAlpha * 255));
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The fill comes first, so the early return below still leaves a black view instead of
		// stale pixels.
		canvas.drawColor(Color.BLACK);
		// a recycled bitmap must not be drawn
		if (getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bitmap = (BitmapDrawable) getDrawable();
			if (bitmap != null && bitmap.getBitmap() != null) {
				if (bitmap.getBitmap().isRecycled()) {
					return;
				}
			}
		}
		super.onDraw(canvas);
	}
}
