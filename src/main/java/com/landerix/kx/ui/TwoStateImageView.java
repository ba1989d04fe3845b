/*
 * An ImageView that paints opaque black under its image, lowers the image alpha while disabled,
 * and skips drawing a BitmapDrawable whose bitmap has been recycled.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TwoStateImageView extends ImageView {
	private final float disabledAlpha;
	private boolean dimWhenDisabled;

	public TwoStateImageView(Context context) {
		this(context, null);
	}

	public TwoStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		disabledAlpha = 0.4F;
		dimWhenDisabled = true;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (dimWhenDisabled) {
			// Full alpha, 255, when enabled and 102 when disabled, which is 40% of 255.
			int alpha = 255;
			if (enabled)
				alpha = 255;
			else
				alpha = 102;

			setAlpha(alpha);
		}
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	protected void onDraw(Canvas canvas) {
		// Black fills the whole canvas first, so transparent parts of the image show black, and
		// the view stays black when the image draw is skipped.
		canvas.drawColor(0xff000000);
		if (getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
			// drawing a recycled bitmap would throw, so skip it
			if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null
					&& bitmapDrawable.getBitmap().isRecycled())
				return;
		}
		super.onDraw(canvas);
	}
}
