/*
 * Gives every child of the animated layout zero stagger, except that a DraggableView starts its
 * animation 500 ms ahead.
 */
package com.landerix.kx;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

import com.landerix.kx.ui.dragview.DraggableView;

final class DraggableLayoutAnimation extends LayoutAnimationController {

	public DraggableLayoutAnimation(Animation animation) {
		super(animation, 0.0F);
	}

	@Override
	protected final long getDelayForView(View view) {
		// A negative delay shifts only this one view.
		return !(view instanceof DraggableView) ? super.getDelayForView(view) : -500L;
	}
}
