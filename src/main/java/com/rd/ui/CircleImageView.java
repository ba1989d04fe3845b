/*
 * onDraw converts the current drawable to a bitmap on every frame, passes it with the view size,
 * half the width, and the fixed border and shadow settings to BitmapUtil.drawCircleBitmap, then
 * recycles it. With no drawable, it falls back to normal ImageView drawing.
 */
package com.rd.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rd.dialog.BitmapUtil;

/**
 * Draws its drawable as a circle with a border.
 */
public class CircleImageView extends ImageView {

	private int defaultSize = 40;
	/**
	 * Border width handed to drawCircleBitmap; no setter is shown, so it stays 3.
	 */
	private int borderWidth = 3;

	private int defaultBorderColor = Color.GRAY;
	private int defaultShadowColor = Color.TRANSPARENT;

	private int shadowColor = defaultShadowColor;
	private int borderColor = defaultBorderColor;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			super.onDraw(canvas);
		} else {
			// Any exception during conversion or drawing is caught and ignored, so that frame
			// shows no image rather than throwing out of onDraw.
			try {
				Bitmap bmp = BitmapUtil.drawableToBitmap(drawable);
				if (bmp != null) {
					int w = getWidth();
					int h = getHeight();
					BitmapUtil.drawCircleBitmap(canvas, w, h, bmp, w / 2, borderWidth, shadowColor, borderColor);
					bmp.recycle();
				}
			} catch (Exception ex) {
			}
		}
	}
}
