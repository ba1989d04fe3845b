/*
 * Draws its children turned by a multiple of 90 degrees and maps touches back so they hit the
 * turned children. onMeasure swaps the width and height specs for odd quarter turns, builds
 * rotateMatrix from the measured size and stores its inverse. dispatchDraw draws through the
 * inverse, dispatchTouchEvent maps points through rotateMatrix, and invalidateChildInParent maps
 * dirty areas through the inverse. All three depend on onMeasure having built the matrices.
 */
package com.rd.ui;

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
	/**
	 * 逆旋转矩阵，用于绘制
	 */
	private Matrix inverseMatrix = new Matrix();
	/**
	 * 旋转矩阵
	 */
	private Matrix rotateMatrix = new Matrix();

	/**
	 * Reused for each invalidation so no new rectangle is allocated per call.
	 */
	private RectF tempRect = new RectF();
	/**
	 * Counted in quarter turns; normalizeRotation turns it into 0–3.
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
		// API 16以下手动分发按下状态
		if (Build.VERSION.SDK_INT < 16) {
			dispatchSetPressed(isPressed());
		}
	}

	/**
	 * Left empty so outside calls cannot change selection; setSelectedInternal is the only way in.
	 */
	public void setSelected(boolean selected) {
	}

	public void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
	}

	public final void setSelectedInternal(boolean selected) {
		super.setSelected(selected);
	}

	protected void dispatchDraw(Canvas canvas) {
		if (this.isInEditMode()) {
			super.dispatchDraw(canvas);
		}else{
			// save and restore keep the inverse transform out of whatever the parent draws next;
			// edit mode draws unturned.
			canvas.save();
			canvas.concat(this.inverseMatrix);
			super.dispatchDraw(canvas);
			canvas.restore();
		}
		
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// A copy is changed instead of the caller's event, and it is recycled once dispatch
		// returns.
		MotionEvent localMotionEvent = MotionEvent.obtain(event);
		float[] point = {localMotionEvent.getX(), localMotionEvent.getY()};
		
		this.rotateMatrix.mapPoints(point);
		localMotionEvent.setLocation(point[0], point[1]);
		boolean bool = super.dispatchTouchEvent(localMotionEvent);
		localMotionEvent.recycle();
		return bool;
	}

	public boolean dispatchTrackballEvent(MotionEvent event) {
		return super.dispatchTrackballEvent(event);
	}

	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		// The dirty area is shifted into this view's coordinates, mapped through the inverse and
		// rounded outward to cover partial pixels before being invalidated.
		dirty.offset(location[0], location[1]);
		this.tempRect.set(dirty);
		this.inverseMatrix.mapRect(this.tempRect);
		this.tempRect.roundOut(dirty);
		invalidate(dirty);
		return super.invalidateChildInParent(location, dirty);
	}

	/**
	 * Inputs from -4 to 4 give 0–3 with the direction reversed: 1 gives 3, -1 becomes 3 and gives
	 * 1, and 0 gives 0.
	 */
	private static int normalizeRotation(int paramInt) {
		if (paramInt < 0)
			paramInt += 4;
		return (4 - paramInt) % 4;
	}

	protected void onLayout(boolean paramBoolean, int left, int top, int right,
			int bottom) {
		if (normalizeRotation(this.rotation) % 2 > 0) {
			// For an odd quarter turn, children are laid out with the horizontal and vertical
			// bounds swapped.
			super.onLayout(paramBoolean, top, left, bottom, right);
		} else {
			super.onLayout(paramBoolean, left, top, right, bottom);
		}
	}

	protected void onMeasure(int paramInt1, int paramInt2) {
		// 旋转90或270度时交换宽高测量
		if (normalizeRotation(this.rotation) % 2 > 0)
			super.onMeasure(paramInt2, paramInt1);
		else {
			super.onMeasure(paramInt1, paramInt2);
		}

		int normalRotation = normalizeRotation(this.rotation);

		if (normalRotation % 2 > 0) {
			// After measuring with swapped specs, the size is swapped back so the parent sees the
			// turned size.
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		}

		// Each translation moves the turned content back to positive coordinates; for one quarter
		// turn a point (x, y) becomes (H − y, x), where H is the measured height.
		this.rotateMatrix.reset();

		switch (normalRotation) {
		case 0:
			this.rotateMatrix.setRotate(0);
			this.rotateMatrix.postTranslate(0, 0);
			break;
		case 1:
			this.rotateMatrix.setRotate(90);
			this.rotateMatrix.postTranslate(getMeasuredHeight(), 0);
			break;
		case 2:
			this.rotateMatrix.setRotate(180);
			this.rotateMatrix.postTranslate(getMeasuredWidth(),
					getMeasuredHeight());
			break;
		case 3:
			this.rotateMatrix.setRotate(270);
			this.rotateMatrix.postTranslate(0, getMeasuredWidth());
			break;
		}

		// A pure rotation and translation can always be inverted, so inverseMatrix always ends up
		// as the true inverse.
		this.inverseMatrix = new Matrix(this.rotateMatrix);
		this.rotateMatrix.invert(this.inverseMatrix);
	}
}
