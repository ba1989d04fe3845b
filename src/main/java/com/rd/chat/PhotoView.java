/*
 * An ImageView fixed to FIT_CENTER; the scale type is set after the XML attributes are applied, so
 * it overrides any scaleType given there.
 */
package com.rd.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The view a chat image is shown in: an ImageView that fits the whole picture inside its bounds.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
