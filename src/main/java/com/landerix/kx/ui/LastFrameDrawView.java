/*
 * Inflates a layout into this RelativeLayout as a full-size centered panel, makes the panel's
 * inner background partly see-through, and keeps references to its author text and two image
 * views.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landerix.kx.R;

public class LastFrameDrawView extends RelativeLayout {
	private ImageView backgroundView;
	private ImageView frameView;
	private TextView authorView;
	private RelativeLayout contentLayout;

	public LastFrameDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater lf = LayoutInflater.from(context);
		// With a null root the inflated layout's own layout_ attributes are not applied, so
		// fill-parent params are set below.
		contentLayout = (RelativeLayout) lf.inflate(R.layout.last_frame_image,
				null);
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(params);
		contentLayout.setGravity(Gravity.CENTER);

		addView(contentLayout);

		LinearLayout ll = (LinearLayout) contentLayout
				.findViewById(R.id.llLastFrameImg);
		// Alpha runs 0 to 255, so 200 leaves the background about 78% opaque (200 / 255 ≈ 0.78).
		ll.getBackground().setAlpha(200);

		authorView = (TextView) contentLayout.findViewById(R.id.tvAuthor);

		// These lookups search this view's tree, which holds the inflated panel only after addView
		// above.
		backgroundView = (ImageView) findViewById(R.id.ivLastFrameBg);
		frameView = (ImageView) findViewById(R.id.ivLastFrameImg);
	}

}
