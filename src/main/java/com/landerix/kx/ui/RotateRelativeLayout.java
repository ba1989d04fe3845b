/*
 * A RelativeLayout that shows its children turned by a multiple of 90 degrees. For odd quarter
 * turns it swaps the width and height it gives its children, then reports the swapped size upward.
 * After measuring it builds rotationMatrix, which maps this view's points into child space, and
 * inverseMatrix, which maps child space back. Drawing and invalidation go through the inverse and
 * touch goes through the forward matrix, so onMeasure must have run before either matrix is valid
 * for the current size.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class RotateRelativeLayout extends RelativeLayout {
	private Matrix inverseMatrix = new Matrix();
	private Matrix rotationMatrix = new Matrix();
	private RectF rotatedBounds = new RectF();
	/**
	 * Read through normalizeRotation as a count of quarter turns.
	 */
	private int rotation = 0;

	public RotateRelativeLayout(Context context) {
		super(context);
	}

	public RotateRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refreshDrawableState() {
		super.refreshDrawableState();
		// Below API 16 the pressed state is passed to the children explicitly each time the
		// drawable state is refreshed.
		if (Build.VERSION.SDK_INT < 16)
			dispatchSetPressed(isPressed());
	}

	/**
	 * Calls to setSelected have no effect here. setSelectedDirect reaches the superclass
	 * behaviour.
	 */
	public void setSelected(boolean selected) {
	}

	public void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
	}

	public final void setSelectedDirect(boolean selected) {
		super.setSelected(selected);
	}

	protected void dispatchDraw(Canvas canvas) {
		if (isInEditMode()) {
			super.dispatchDraw(canvas);
			return;
		} else {
			canvas.save();
			// Children are laid out in the unrotated frame, so the inverse matrix maps their
			// drawing onto the rotated screen area.
			canvas.concat(inverseMatrix);
			super.dispatchDraw(canvas);
			canvas.restore();
			return;
		}
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// A copy is transformed so the caller's event stays untouched. Recycling it after dispatch
		// returns it to the pool.
		MotionEvent transformed = MotionEvent.obtain(event);
		float point[] = new float[2];
		point[0] = transformed.getX();
		point[1] = transformed.getY();
		rotationMatrix.mapPoints(point);
		transformed.setLocation(point[0], point[1]);
		boolean handled = super.dispatchTouchEvent(transformed);
		transformed.recycle();
		return handled;
	}

	public boolean dispatchTrackballEvent(MotionEvent event) {
		return super.dispatchTrackballEvent(event);
	}

	public ViewParent invalidateChildInParent(int location[], Rect rect) {
		// The dirty rect is moved into this view's coordinates, mapped to where it appears after
		// rotation, and rounded outward so partly covered pixels are redrawn too.
		rect.offset(location[0], location[1]);
		rotatedBounds.set(rect);
		inverseMatrix.mapRect(rotatedBounds);
		rotatedBounds.roundOut(rect);
		invalidate(rect);
		return super.invalidateChildInParent(location, rect);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Swapping left/top and right/bottom gives children a frame of height x width when the
		// view is turned by an odd number of quarter turns.
		if (normalizeRotation(rotation) % 2 > 0)
			super.onLayout(changed, top, left, bottom, right);
		else
			super.onLayout(changed, left, top, right, bottom);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, with one turn and a 300-wide by 500-tall spec, the children are measured in
		// 500x300, and setMeasuredDimension then reports 300x500 to the parent.
		if (normalizeRotation(rotation) % 2 > 0)
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int quarterTurns = normalizeRotation(rotation);
		if (quarterTurns % 2 > 0)
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		rotationMatrix.reset();
		switch (quarterTurns) {
		default:
			break;

		case 0:
			rotationMatrix.setRotate(0.0F);
			rotationMatrix.postTranslate(0.0F, 0.0F);
			break;

		case 1:
			// A 90 degree rotate sends (x,y) to (-y,x), so adding the measured height shifts the
			// result back into range. With a height of 500, the touch (0,0) lands at (500,0), the
			// right edge of the child frame.
			rotationMatrix.setRotate(90F);
			rotationMatrix.postTranslate(getMeasuredHeight(), 0.0F);
			break;

		case 2:
			rotationMatrix.setRotate(180F);
			rotationMatrix.postTranslate(getMeasuredWidth(), getMeasuredHeight());
			break;

		case 3:
			rotationMatrix.setRotate(270F);
			rotationMatrix.postTranslate(0.0F, getMeasuredWidth());
			break;
		}
		// Rebuilt on every measure so the inverse always matches the current size and turn.
		inverseMatrix = new Matrix(rotationMatrix);
		rotationMatrix.invert(inverseMatrix);
	}

	/**
	 * Maps a quarter-turn count to its opposite direction. For example, 1 gives 3, 3 gives 1, -1
	 * becomes 3 and then 1, and 2 stays 2.
	 */
	private static int normalizeRotation(int value) {
		int adjusted = value;
		if (value < 0)
			adjusted = value + 4;
		return (4 - adjusted) % 4;
	}
}
