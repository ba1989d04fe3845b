/*
 * Sizes a RelativeLayout so its content area keeps a width-to-height aspect ratio, which starts at
 * 16:9. setAspectRatio accepts only a positive value that differs from the current one, and then
 * asks for a new layout. onMeasure works out the content width and height from the given size
 * specs and padding, and then measures the children with both set to EXACTLY.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {
	private double aspectRatio;
	private SizeChangeListener listener;
	private boolean useAspectFit;

	public interface SizeChangeListener {
	}

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAspectRatio(1.7777777777777777D);
	}

	public final boolean setAspectRatio(double aspectRatio) {
		if ((aspectRatio > 0.0D) && (this.aspectRatio != aspectRatio)) {
			this.aspectRatio = aspectRatio;
			requestLayout();
			return true;
		}
		return false;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int finalHeight = 0;
		// The parent's height is used only in the fit branch for ratios under 1.
		if (getParent() != null) {
			finalHeight = ((View) getParent()).getHeight();
		}
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();
		int previewW = width - paddingH;
		int previewH = height - paddingV;

		if (previewH <= 0) {
			// With no usable height, the height comes from the width, for example 1080 / 1.778
			// gives 607.
			finalHeight = (int) (previewW / this.aspectRatio);
		} else {
			// Too wide for the height: at 1920 by 600, 600 * 1.778 + 0.5 gives 1067, so the width
			// shrinks to 1067 and the height stays 600. In fit mode with a ratio of 1 or more, the
			// width is reset to 1920 and the height becomes 1080.
			if (previewW > (int) (previewH * this.aspectRatio + 0.5D)) {
				previewW = (int) (previewH * this.aspectRatio + 0.5D);
				if (this.useAspectFit) {
					if ((this.aspectRatio >= 1.0D)
							&& (previewW < MeasureSpec
									.getSize(widthMeasureSpec))) {
						previewW = MeasureSpec.getSize(widthMeasureSpec);
						finalHeight = (int) (previewW / this.aspectRatio);
					} else if (this.aspectRatio < 1.0D) {
						if ((previewW > MeasureSpec
								.getSize(widthMeasureSpec))
								|| (previewH >= finalHeight)) {
							finalHeight = previewH;
						} else {
							previewW = (int) (finalHeight * this.aspectRatio + 0.5D);
						}
					} else {
						finalHeight = previewH;
					}
				} else {
					finalHeight = previewH;
				}
			} else {
				// Too tall or exact: at 1080 by 1920 the height becomes (int)(607.5 + 0.5), which
				// is 608.
				finalHeight = (int) (previewW / this.aspectRatio + 0.5D);
			}
		}
		finalHeight += paddingV;
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(previewW + paddingH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (this.listener != null) {
			SizeChangeListener sizeListener = this.listener;
		}
	}
}
