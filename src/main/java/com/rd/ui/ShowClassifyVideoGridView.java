/*
 * A GridView that is measured with an AT_MOST height far larger than any screen, so it reports the
 * full height of all its rows instead of a bounded, scrolling height.
 */
package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ShowClassifyVideoGridView extends GridView {

	public ShowClassifyVideoGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowClassifyVideoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public ShowClassifyVideoGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size within the 30 bits a MeasureSpec has left after its two mode
		// bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
