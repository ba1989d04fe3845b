/*
 * Scroller that stretches or shortens every scroll animation by scaleFactor before the standard
 * Scroller runs it.
 */
package com.rd.ui.autoscrollviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class FixedSpeedScroller extends Scroller {

	private double scaleFactor = 1;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The scaled duration is truncated toward zero, e.g. 250 ms times 1.0 stays 250.
		super.startScroll(startX, startY, dx, dy, (int)(duration * scaleFactor));
	}
}
