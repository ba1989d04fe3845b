/*
 * Draws a small bold text badge on a rounded, colored background and attaches it over another
 * view. Given a target, init wraps it. For a TabWidget, a FrameLayout holding the hidden badge is
 * added to the tab at tabIndex. For any other view, the target is swapped out of its parent for a
 * FrameLayout that holds both the target and the badge. show builds the background once, places
 * the badge with gravity and margins for badgePosition, and makes it visible. hide makes it gone,
 * and without a target the badge is shown immediately.
 */
package com.rd.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {
	private static final int POSITION_TOP_LEFT = 1;
	private static final int POSITION_TOP_RIGHT = 2;
	private static final int POSITION_BOTTOM_LEFT = 3;
	private static final int POSITION_BOTTOM_RIGHT = 4;
	private static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_LR_PADDING_DIP = 2;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;

	private static final int DEFAULT_POSITION = POSITION_TOP_RIGHT;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#B60000");
	private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

	/**
	 * These are static, so each new badge replaces the animations built by the one before.
	 */
	private static Animation fadeIn;
	private static Animation fadeOut;

	/**
	 * Shared by all badges; init copies badgeColor into the instance's backgroundColor.
	 */
	private static int badgeColor = DEFAULT_BADGE_COLOR;
	private static int textColor = DEFAULT_TEXT_COLOR;

	private Context context;
	private View target;

	/**
	 * Picks the tab child that receives the badge when the target is a TabWidget; init sets it to
	 * 0 before it is read.
	 */
	private int tabIndex;
	private int badgePosition;
	private int horizontalMargin;
	private int verticalMargin;
	private int backgroundColor;
	private boolean badgeShown;

	private ShapeDrawable background;

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, View target) {
		this(context, null, android.R.attr.textViewStyle, target);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null);
	}

	/**
	 * Every public constructor funnels through here, so init runs exactly once per badge.
	 */
	private BadgeView(Context context, AttributeSet attrs, int defStyle, View target) {
		super(context, attrs, defStyle);
		init(context, target);
	}

	private void init(Context context, View target) {
		this.context = context;
		this.target = target;

		tabIndex = 0;
		badgePosition = DEFAULT_POSITION;
		horizontalMargin = dpToPx(DEFAULT_MARGIN_DIP);
		verticalMargin = horizontalMargin;
		backgroundColor = badgeColor;

		setTypeface(Typeface.DEFAULT_BOLD);
		int paddingPixels = dpToPx(DEFAULT_LR_PADDING_DIP);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setTextColor(textColor);

		fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(200);

		fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(200);

		badgeShown = false;

		if (this.target != null) {
			ViewGroup.LayoutParams params = this.target.getLayoutParams();
			ViewParent viewParent = this.target.getParent();
			FrameLayout container = new FrameLayout(this.context);

			if (this.target instanceof TabWidget) {
				this.target = ((TabWidget) this.target)
						.getChildTabViewAt(this.tabIndex);
				((ViewGroup) this.target).addView(container,
						new ViewGroup.LayoutParams(-1, -1));
				// The badge starts hidden and appears only once show is called.
				this.setVisibility(View.GONE);
				container.addView(this);
			} else {
				// The target's parent must be a ViewGroup. The container takes the target's index
				// and layout params, so siblings keep their order and the target keeps its size.
				final int index = ((ViewGroup) viewParent).indexOfChild(this.target);
				ViewGroup g;
				g = ((ViewGroup) (viewParent));
				g.removeView(this.target);
				g.addView(container, index, params);
				container.addView(this.target);
				this.setVisibility(View.GONE);
				container.addView(this);
				g.invalidate();
			}
		} else {
			show();
		}
	}

	public final void show() {
		// The rounded background is installed only when no background is set yet, for example one
		// from XML attributes, and the shape is built only once.
		if (this.getBackground() == null) {
			if (background == null) {
				int radius = dpToPx(DEFAULT_CORNER_RADIUS_DIP);
				// Eight values, an x/y radius pair for each of the four corners, all equal.
				float[] radiusArray = new float[] { radius, radius, radius,
						radius, radius, radius, radius, radius };
				RoundRectShape roundRect = new RoundRectShape(radiusArray, null,
						null);
				background = new ShapeDrawable(roundRect);
				background.getPaint().setColor(backgroundColor);
			}
			setBackgroundDrawable(background);
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);

		// These gravity values are Gravity constants: 51 is TOP|LEFT, 53 TOP|RIGHT, 83
		// BOTTOM|LEFT, 85 BOTTOM|RIGHT, and 17 CENTER. Margins go only on the edges the badge
		// hugs.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			layoutParams.gravity = 51;
			layoutParams.setMargins(horizontalMargin, verticalMargin, 0, 0);
			break;
		case POSITION_TOP_RIGHT:
			layoutParams.gravity = 53;
			layoutParams.setMargins(0, verticalMargin, horizontalMargin, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			layoutParams.gravity = 83;
			layoutParams.setMargins(horizontalMargin, 0, 0, verticalMargin);
			break;
		case POSITION_BOTTOM_RIGHT:
			layoutParams.gravity = 85;
			layoutParams.setMargins(0, 0, horizontalMargin, verticalMargin);
			break;
		case POSITION_CENTER:
			layoutParams.gravity = 17;
			layoutParams.setMargins(0, 0, 0, 0);
			break;
		// An unknown position leaves the gravity unset and the margins at zero.
		default:
			break;
		}

		this.setLayoutParams(layoutParams);

		this.setVisibility(View.VISIBLE);
		badgeShown = true;
	}

	public final void hide() {
		this.setVisibility(View.GONE);
		badgeShown = false;
	}

	/******************************* Getters & Setters ***********************************/

	@Override
	public boolean isShown() {
		return badgeShown;
	}

	/**
	 * Takes effect at the next show, which copies the margins into fresh layout params.
	 */
	public final void resetMargins() {
		horizontalMargin = 0;
		verticalMargin = 0;
	}

	/********************************* Helper methods **********************************/

	private int dpToPx(int dp) {
		// Unit 1 is COMPLEX_UNIT_DIP, so the value is scaled by display density and truncated,
		// e.g. 5 dp at density 2.0 gives 10 px.
		return (int) TypedValue.applyDimension(1, dp, getResources()
				.getDisplayMetrics());
	}
}
