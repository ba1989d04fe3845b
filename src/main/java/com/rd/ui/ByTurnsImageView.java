/*
 * Stacks up to three full-size image views and, when auto-play is on and more than one exists,
 * cross-fades through them in turn. getOrCreateView adds views lazily; any index past the array
 * drops the extras instead. startCycle and stopAndReset share the switchTask timer. stopAndReset
 * cancels it, hides every view and then shows view 0 again. switchTask fades in the current view,
 * fades out any other visible one, and reposts itself every 3000 ms.
 */
package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.landerix.kx.ui.RotateImageView;

public class ByTurnsImageView extends FrameLayout {

	private boolean playing = false;
	private ImageView[] imageViews = new ImageView[3];
	/**
	 * Index of the view that the next switchTask run fades in.
	 */
	private int currentIndex;

	public ByTurnsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Runnable switchTask = new Runnable() {
		@Override
		public final void run() {
			Animation anim1 = new AlphaAnimation(0.1f, 1f);
			anim1.setDuration(600);
			Animation anim2 = new AlphaAnimation(1f, 0.1f);
			anim2.setDuration(600);

			int count = countViews();
			for (int i = 0; i < count; ++i) {
				ImageView image = imageViews[i];
				if (image != null) {
					image.clearAnimation();
					if (i == currentIndex) {
						image.setAnimation(anim1);
						image.setVisibility(android.view.View.VISIBLE);
					} else if (image.getVisibility() == android.view.View.VISIBLE) {
						image.setAnimation(anim2);
						image.setVisibility(android.view.View.GONE);
					}
				}
			}
			
			// Reposts before advancing; with three views the order runs 1, 2, 0, 1, and so on,
			// wrapping at count.
			postDelayed(switchTask, 3000L);
			if (++currentIndex == count) {
				currentIndex = 0;
			}
		}
	};

	/**
	 * Removes views 1 and 2, then returns view 0 through stopAndReset, which creates view 0 if
	 * needed.
	 */
	public final ImageView clearExtraViews() {		
		for (int i = 1; i < imageViews.length; ++i) {
			ImageView view = imageViews[i];
			if (view != null) {
				removeViewInLayout(view);
			}
			imageViews[i] = null;
		}
		return stopAndReset();
	}

	public final ImageView getOrCreateView(int index) {
		if (index >= imageViews.length) {
			return clearExtraViews();
		}
		ImageView view = imageViews[index];
		if (view == null) {
			imageViews[index] = view = new RotateImageView(getContext());
			ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(
					-1, -1);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setVisibility(android.view.View.GONE);
			addView(view, viewLayoutParams);
		}
		view.setVisibility(android.view.View.VISIBLE);
		// Restarting the cycle runs stopAndReset first, which hides this view again and leaves
		// only view 0 shown until switchTask fades it in.
		if (index > 0) {
			startCycle();
		}
		return view;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Becoming invisible stops the timer; becoming visible restarts it, subject to the checks
		// in startCycle.
		if (visibility != android.view.View.VISIBLE) {
			stopAndReset();
		} else {
			startCycle();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels any pending switch and drops all views, so nothing fires after detach.
		removeCallbacks(switchTask);
		clearViews();
	}

	private void startCycle() {
		stopAndReset();
		// Cycles only with two or more views and auto-play on, and the first switch shows index 1
		// after 2500 ms.
		if (countViews() <= 1 || !playing) {
			return;
		}
		currentIndex = 1;		
		postDelayed(switchTask, 2500L);
	}

	private ImageView stopAndReset() {
		removeCallbacks(switchTask);
		for (ImageView img : imageViews) {
			if (img != null) {
				img.setVisibility(android.view.View.GONE);
				img.clearAnimation();
			}
		}
		// Calling with index 0 never restarts the cycle, so this cannot recurse, and it always
		// leaves view 0 present and visible.
		return getOrCreateView(0);
	}

	protected final int countViews() {
		int count = 0;
		for (int i = 0; i < imageViews.length; ++i) {
			if (imageViews[i] != null) {
				++count;
			}
		}
		return count;
	}

	public final void setAutoPlay(boolean enable) {
		if (this.playing != enable) {
			this.playing = enable;
			if (this.playing) {
				startCycle();
			} else {
				stopAndReset();
			}
		}
	}

	public final void clearViews() {
		for (int i = 0; i < imageViews.length; ++i) {
			ImageView view = imageViews[i];
			if (view != null) {
				removeViewInLayout(view);
			}
			imageViews[i] = null;
		}
	}
}
