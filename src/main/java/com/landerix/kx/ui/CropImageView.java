/*
 * Shows one bitmap fitted and centred in a fixed crop window, lets the user pan, pinch, double-tap
 * and fling to zoom it between 1x and 5x, and writes the window's part of the bitmap as a JPEG.
 * loadImageAsync decodes and optionally rotates the file on TaskExecutor, then wraps it in a
 * drawable, and the next onDraw computes the fitted rectangles. Every gesture changes cropRect,
 * the area the image is drawn into, while imageRect stays fixed, and clampCropRect keeps the image
 * covering it. getScale compares cropRect with baseRect, and saveCroppedImage maps the window back
 * to bitmap pixels.
 */
package com.landerix.kx.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rd.dialog.TaskExecutor;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageView extends View implements GestureDetector.OnDoubleTapListener,
		TouchHandler.GestureListener {
	private final String TAG = "CropImageView";
	protected BitmapDrawable drawable;

	/** The fitted width for the image */
	private int fitWidth = -1;

	/** The fitted height for the image */
	private int fitHeight = -1;

	/**
	 * Set on each layout pass in onDraw; onScale2 derives each new crop height from the new width
	 * with it.
	 */
	protected float aspectRatio = 0;

	/**
	 * Bounds for getScale, the ratio of cropRect width to baseRect width; onScale2 clamps to them
	 * and onDoubleTap cycles between them.
	 */
	protected final float maxScale = 5;
	protected final float minScale = 1;

	/** The rectangle of the image fitted into the view at scale 1 */
	protected RectF baseRect = new RectF(0, 0, 1, 1);

	/** The rectangle the zoomed and panned image is drawn into */
	protected RectF cropRect = new RectF(0, 0, 1, 1);

	/** The fitted image area, which stays fixed as the crop window */
	protected RectF imageRect = new RectF();

	/** The overlay which tells the user which area of the image is cropped */
	protected CropOverlay overlay;

	/**
	 * True until onDraw has computed the fitted rectangles for the current drawable;
	 * setDrawableBitmap sets it again, so a new bitmap resets zoom and pan.
	 */
	protected boolean needsLayout = true;

	/**
	 * Translucent black used to dim the view outside the fitted image, including any zoomed image
	 * that spills past it.
	 */
	private Paint overlayPaint = new Paint();
	/**
	 * Reused each frame to hold cropRect and imageRect rounded to whole pixels for the drawable
	 * and overlay bounds.
	 */
	private Rect cropBounds = new Rect();
	private Rect imageBounds = new Rect();

	private GestureDetector gestureDetector;
	private TouchHandler touchHandler;
	/**
	 * The fling in progress, kept so the next ACTION_DOWN can stop it.
	 */
	private FlingRunnable flingRunnable;

	/**
	 * The decoded bitmap; rotateBitmap replaces it with a transformed copy and recycles the old
	 * one.
	 */
	private Bitmap bitmap;
	/**
	 * Set by any rotateBitmap transform, mirrors included; it makes writeCroppedImage write an
	 * unzoomed image, which it otherwise skips.
	 */
	private boolean rotated;

	public CropImageView(Context context) {
		super(context);
		initView();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Picks the touch handler by SDK level, the oldest platforms getting pan only, and routes its
	 * gestures back to this view. In the layout editor no handlers are built, so onTouchEvent
	 * null-checks them.
	 */
	@TargetApi(11)
	private void initView() {
		overlayPaint.setAntiAlias(true);
		overlayPaint.setColor(Color.parseColor("#a0000000"));

		overlay = new CropOverlay();

		if (!isInEditMode()) {
			Context context = getContext();
			TouchHandler touchHandler;
			int version = Build.VERSION.SDK_INT;
			if (version < 5) {
				touchHandler = new TouchHandler.PanTouchHandler(context);
			} else if (version < 8) {
				touchHandler = new TouchHandler.MultiTouchHandler(context);
			} else {
				touchHandler = new TouchHandler.ScaleTouchHandler(context);
			}
			touchHandler.listener = this;
			this.touchHandler = touchHandler;

			gestureDetector = new GestureDetector(getContext(),
					new GestureDetector.SimpleOnGestureListener() {

						@Override
						public void onLongPress(MotionEvent e) {
						}
					});
			gestureDetector.setOnDoubleTapListener(this);
		}
	}

	/**
	 * Re-wraps the current bitmap only if a layout pass has already run; while needsLayout is
	 * still true, onDraw will do the fitting anyway.
	 */
	@Override
	protected void onFinishInflate() {
		if (!needsLayout) {
			setDrawableBitmap(bitmap);
		}
	}

	/**
	 * Returns true at once, before decoding has finished or failed; the result of decodeAndRotate
	 * is dropped, and the view redraws through postInvalidate when the bitmap is ready.
	 */
	public final boolean loadImageAsync(final String path, final int rotation) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public final void run() {
				decodeAndRotate(path, rotation);
			}
		});

		return true;
	}

	/**
	 * Decodes in two passes: bounds only, then pixels with a sample size that brings the longer
	 * side near 1920. Returns false only when the bounds cannot be read; a null from the second
	 * decode still gives true and leaves the drawable as it was.
	 */
	final boolean decodeAndRotate(final String photo, final int rotation) {
		boolean result = false;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo, options);
		if (options.outWidth != -1 && options.outHeight != -1) {
			final int originalSize = Math.max(options.outWidth,
					options.outHeight);
			if (originalSize > 1920) {

				// A 4000x3000 photo gives hr = ceil(3000/1920) = 2 and wr = ceil(4000/1920) = 3,
				// so inSampleSize is 3.
				int hr = (int) Math.ceil(options.outHeight / 1920.0F);
				int wr = (int) Math.ceil(options.outWidth / 1920.0F);

				if (hr > 1 || wr > 1) {
					options.inSampleSize = hr > wr ? hr : wr;
				}
			}

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(photo, options);

			// Degrees map onto rotateBitmap modes: 90 to mode 1, 180 to mode 4, 270 to mode 0; any
			// other value keeps the bitmap as decoded. No redraw is asked for here because
			// setDrawableBitmap follows.
			if (rotation == 90) {
				rotateBitmap(1, false);
			} else if (rotation == 180) {
				rotateBitmap(4, false);
			} else if (rotation == 270) {
				rotateBitmap(0, false);
			}
			setDrawableBitmap(bitmap);
			result = true;
		}
		return result;
	}

	/**
	 * Unlike the decode path, this re-wraps the bitmap at once, so zoom and pan reset.
	 */
	public final void rotate(final int mode) {
		rotateBitmap(mode, true);
	}

	/**
	 * Modes: 0 turns -90 degrees, 1 turns 90, 2 and 3 mirror, 4 turns 180; other modes and a null
	 * bitmap return with nothing changed.
	 */
	private void rotateBitmap(int mode, boolean fireInvalidate) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			switch (mode) {
			case 0:
				matrix.postRotate(-90);
				break;
			case 1:
				matrix.postRotate(90);
				break;
			case 2: // 左右镜像
				matrix.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });
				break;
			case 3:
				matrix.setValues(new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 });
				break;
			case 4:
				matrix.postRotate(180);
				break;
			default:
				return;
			}
			// The source is recycled only after createBitmap has produced the transformed bitmap,
			// and the field then points at the new one.
			Bitmap oldB = bitmap;
			rotated = true;
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			
			oldB.recycle();
			if (fireInvalidate) {
				setDrawableBitmap(bitmap);
			}
		}
	}

	/**
	 * Does nothing for null. postInvalidate lets the background decode call this; the new drawable
	 * and needsLayout make the next onDraw refit the image and reset cropRect.
	 */
	private void setDrawableBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			drawable = new BitmapDrawable(getResources(), bitmap);

			needsLayout = true;
			postInvalidate();
		}
	}

	// Releases the decoded bitmaps
	public final void recycle() {
		// The drawable's bitmap and the field are usually one object, so the isRecycled checks
		// keep it from being recycled twice; the local bitmap here shadows the field.
		if (drawable != null) {
			Bitmap bitmap = drawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			drawable.setCallback(null);
			drawable = null;
		}
		
		if (bitmap!=null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	/**
	 * Returns false when nothing was written: an unzoomed, untransformed image, or a write error.
	 */
	public final boolean saveCroppedImage(String photo) {
		return writeCroppedImage(photo);
	}

	/**
	 * Writes the cropped portion of the image to disk.
	 * 
	 * @return true if the image was cropped and saved successfully
	 */
	private boolean writeCroppedImage(String photo) {
		Bitmap resultB = null;
		float scale = getScale();
		// Not zoomed: only a rotated bitmap is written as it is
		if (scale == 1) {
			if (rotated) {
				resultB = bitmap;
			}
		} else {
			// Clip the selected portion of the drawable and draw it to a bitmap.

			// Makes sure to "undo" the scale of the canvas on the selection, so
			// that no scaling happens on the bitmap, and the source rectangle
			// can be directly mapped to the bitmap without any scaling.
			float resultScale = 1f;
			// This converts view pixels to bitmap pixels along the longer image side. A 1600x1200
			// bitmap fitted 800 wide gives 2. At scale 2, with cropRect.left 800 left of
			// imageRect.left, the source x is 800/2*2 = 800.
			if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
				resultScale = drawable.getIntrinsicWidth() / (float) fitWidth;
			} else {
				resultScale = drawable.getIntrinsicHeight()
						/ (float) fitHeight;
			}

			// At scale 2, with a 1600-pixel-wide bitmap fitted 800 wide, the source width is 800 /
			// 2 * 2 = 800, half the bitmap, matching the half of the image the window shows.
			resultB = Bitmap.createBitmap(drawable.getBitmap(),
					Math.round((imageRect.left - cropRect.left) / scale
							* resultScale),
					Math.round((imageRect.top - cropRect.top) / scale
							* resultScale),
					Math.round(imageRect.width() / scale * resultScale),
					Math.round(imageRect.height() / scale * resultScale));
		}

		if (resultB != null) {
			FileOutputStream fileStream = null;
			try {
				fileStream = new FileOutputStream(photo);
				resultB.compress(Bitmap.CompressFormat.JPEG, 90, fileStream);
				// true once compress has returned without throwing; the finally block still closes
				// the stream and recycles the crop.
				return true;
			} catch (Exception e) {
				// Could not write the file
				e.printStackTrace();
				return false;
			} finally {
				if (fileStream != null) {
					try {
						fileStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// In the unzoomed case resultB is the view's own bitmap, so it is kept.
				if (resultB != bitmap) {
					resultB.recycle();
				}
			}
		}
		return false;
	}

	/**
	 * Every event goes to both the GestureDetector and the touch handler, and it counts as
	 * consumed if either of them or the zoom-back on release takes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over a drag or pinch that starts here.
			getParent().requestDisallowInterceptTouchEvent(true);

			if (flingRunnable != null) {
				flingRunnable.cancel();
				flingRunnable = null;
			}

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On release the image is pushed back over the window, and a scale below 1 animates
			// back to 1 about the crop centre.
			clampCropRect();

			if (getScale() < 1) {
				RectF rectF = cropRect;
				if (rectF != null) {
					post(new ZoomRunnable(getScale(), 1, rectF.centerX(),
							rectF.centerY()));
					consumed = true;
				}
			}

			break;
		}

		if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
			consumed = true;
		}

		if (touchHandler != null && touchHandler.onTouchEvent(event)) {
			consumed = true;
		}

		return consumed;
	}

	/**
	 * Moves cropRect by the drag distance, but only as far as keeps the image covering the window
	 * on each axis. With cropRect.left at -200, imageRect.left at 0 and distanceX 300, min(100, 0)
	 * - (-200) gives an offset of 200.
	 */
	@Override
	public final void onPan(float distanceX, float distanceY) {
		float offsetX = (distanceX < 0) ? Math.max(cropRect.right + distanceX,
				imageRect.right) - cropRect.right : Math.min(cropRect.left
				+ distanceX, imageRect.left) - cropRect.left;

		float offsetY = (distanceY < 0) ? Math.max(cropRect.bottom + distanceY,
				imageRect.bottom) - cropRect.bottom : Math.min(cropRect.top
				+ distanceY, imageRect.top) - cropRect.top;

		cropRect.offset(offsetX, offsetY);
		invalidate();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * Replaces any earlier fling runnable and starts a scroller sized from the window; the
	 * runnable then moves cropRect frame by frame.
	 */
	@Override
	public final void onFling(float sX, float sY, float vX, float vY) {
		Log.d(TAG, "onFling. sX: " + sX + " sY: " + sY + " Vx: " + vX + " Vy: "
				+ vY);
		flingRunnable = new FlingRunnable(getContext());
		flingRunnable.fling((int) imageRect.width(), (int) imageRect.height(),
				(int) vX, (int) vY);
		post(flingRunnable);
	}

	/**
	 * Grows or shrinks cropRect by the factor about its own centre, keeping the aspect ratio; the
	 * focus point only decides whether the gesture counts, and one outside the window is ignored.
	 * The new width is clamped to 1x to 5x of baseRect.
	 */
	@Override
	public final void onScale2(float scale, float fX, float fY) {
		Log.d(TAG, String.format("onScale: scale: %.2f. fX: %.2f. fY: %.2f",
				scale, fX, fY));

		if (!imageRect.contains(fX, fY))
			return;

		float cropW = cropRect.width();

		float newWidth = cropW * scale;
		float newHeight = newWidth / aspectRatio;

		// Half the growth on each axis, taken before clamping, keeps the centre in place;
		// clampCropRect afterwards pulls any uncovered edge back.
		float dw2 = (newWidth - cropW) / 2f;
		float dh2 = (newHeight - cropRect.height()) / 2f;

		float widthScale = newWidth / baseRect.width();
		if (widthScale >= maxScale) {
			newWidth = (int) (maxScale * baseRect.width());
			newHeight = (int) (newWidth / aspectRatio);
		} else if (widthScale <= minScale) {
			newWidth = (int) (minScale * baseRect.width());
			newHeight = (int) (newWidth / aspectRatio);
		}

		// A factor of exactly 1 leaves cropRect untouched.
		if (scale != minScale) {
			cropRect.set(cropRect.left, cropRect.top, cropRect.left + newWidth,
					cropRect.top + newHeight);

			cropRect.offset(-dw2, -dh2);
			clampCropRect();
		}
	}

	/**
	 * Cycles the zoom: below 1 goes to 1, from 1 up to 2.5 goes to 2.5, from 2.5 up to 5 goes to
	 * 5, and 5 or more returns to 1. Always reports the tap as handled.
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		try {
			float scale = getScale();
			float x = e.getX();
			float y = e.getY();

			if (scale < minScale) {
				zoomTo(minScale, x, y);
			} else if (scale >= minScale && scale < maxScale) {
				if (scale < 2.5f) {
					zoomTo(2.5f, x, y);
				} else {
					zoomTo(maxScale, x, y);
				}
			} else {
				zoomTo(minScale, x, y);
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			// Ignored
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * Nothing is drawn while the bitmap is recycled or the drawable is missing or empty.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (drawable != null && drawable.getBitmap() != null
				&& drawable.getBitmap().isRecycled()) {
			return;
		}

		if (drawable == null || drawable.getIntrinsicWidth() == 0
				|| drawable.getIntrinsicHeight() == 0) {
			return; // nothing to draw (empty bounds)
		}

		// The image is fitted and centred. In a 1080x1920 view, a 4000x3000 image becomes 1080x810
		// with top 555. In a view at least as wide as tall, the height is filled unless the width
		// would then exceed the view.
		if (needsLayout) {
			float imgWidth = drawable.getIntrinsicWidth();
			float imgHeight = drawable.getIntrinsicHeight();

			aspectRatio = imgWidth / imgHeight;

			int newW;
			int newH;

			if (getWidth() < getHeight()) {
				newW = getWidth();
				newH = (int) ((float) newW / aspectRatio);

				if (newH > getHeight()) {
					newH = getHeight();
					newW = (int) ((float) newH * aspectRatio);
				}
			} else {
				newH = getHeight();
				newW = (int) ((float) newH * aspectRatio);

				if (newW > getWidth()) {
					newW = getWidth();
					newH = (int) ((float) newW / aspectRatio);
				}
			}

			int left = (getWidth() - newW) / 2;
			int top = (getHeight() - newH) / 2;
			int right = left + newW;
			int bottom = top + newH;

			baseRect.set(left, top, right, bottom);
			// cropRect restarts equal to baseRect, so each new bitmap begins unzoomed and
			// unpanned.
			cropRect.set(baseRect);

			// Repeats the fit above, so imageRect ends up equal to baseRect; fitWidth and
			// fitHeight are what writeCroppedImage divides by.
			if (getWidth() < getHeight()) {
				fitWidth = getWidth();
				fitHeight = (int) ((float) fitWidth / aspectRatio);

				if (fitHeight > getHeight()) {
					fitHeight = getHeight();
					fitWidth = (int) ((float) fitHeight * aspectRatio);
				}
			} else {
				fitHeight = getHeight();
				fitWidth = (int) ((float) fitHeight * aspectRatio);

				if (fitWidth > getWidth()) {
					fitWidth = getWidth();
					fitHeight = (int) ((float) fitWidth / aspectRatio);
				}
			}

			int iLeft = (getWidth() - fitWidth) / 2;
			int iTop = (getHeight() - fitHeight) / 2;
			int iRight = iLeft + fitWidth;
			int iBottom = iTop + fitHeight;

			imageRect.set(iLeft, iTop, iRight, iBottom);
			needsLayout = false;
		}

		cropRect.round(cropBounds); // populate the rect being used for the
									// drawable's bounds
		drawable.setBounds(cropBounds);

		imageRect.round(imageBounds);
		overlay.setBounds(imageBounds);

		// The overlay is drawn over the image, then the dim bands cover whatever of the zoomed
		// image reaches outside the window.
		drawable.draw(canvas);
		overlay.draw(canvas);

		// Only one axis gets bands: above and below when the fit leaves vertical space, else left
		// and right; an exact fit draws none.
		if (imageRect.top > 0) { // if the top of the image is below the top of
									// the container
			canvas.drawRect(0, 0, imageRect.right, imageRect.top, overlayPaint);
			canvas.drawRect(0, imageRect.bottom, getWidth(), getHeight(),
					overlayPaint);
		} else if (imageRect.left > 0) { // if the left of the image is to the
											// right of the left of the container
			canvas.drawRect(0, 0, imageRect.left, imageRect.bottom, overlayPaint);
			canvas.drawRect(imageRect.right, 0, getWidth(), getHeight(),
					overlayPaint);
		}
	}

	/**
	 * Shifts cropRect without resizing it so its left and top sit at or before the window's, then
	 * so its right and bottom reach at or past it; the second check wins when cropRect is smaller.
	 * With a window of 0..1080 and cropRect 100..2260, the left moves to 0 and the right to 2160.
	 */
	protected final void clampCropRect() {
		float w = cropRect.width();
		float h = cropRect.height();

		cropRect.left = Math.min(imageRect.left, cropRect.left);
		cropRect.right = cropRect.left + w;
		cropRect.right = Math.max(imageRect.right, cropRect.right);
		cropRect.left = cropRect.right - w;

		cropRect.top = Math.min(imageRect.top, cropRect.top);
		cropRect.bottom = cropRect.top + h;
		cropRect.bottom = Math.max(imageRect.bottom, cropRect.bottom);
		cropRect.top = cropRect.bottom - h;

		invalidate();
	}

	/**
	 * 1 when unzoomed, and onScale2 keeps it between 1 and 5. Before the first layout both rects
	 * are 1 wide, giving 1.
	 */
	public final float getScale() {
		return cropRect.width() / baseRect.width();
	}

	// 缩小只能到控件上显示图片的大小，

	private void zoomTo(float scale, float x, float y) {
		// Animates from the current scale to the target by posting a ZoomRunnable on the UI
		// thread.
		post(new ZoomRunnable(getScale(), scale, x, y));
	}

	/**
	 * Steps the scale by a fixed factor per animation frame until it passes the target, then
	 * applies one correcting factor. From 1 to 2.5, 14 steps of 1.07 reach about 2.58, and the
	 * last factor is about 2.5 / 2.58 = 0.97.
	 */
	private final class ZoomRunnable implements Runnable {

		private final float targetScale;

		private final float focusX;
		private final float focusY;

		private final float scaleStep;

		public ZoomRunnable(final float scaleFrom, final float scaleTo,
				float x, float y) {
			this.targetScale = scaleTo;

			this.focusX = x;
			this.focusY = y;

			if (scaleFrom < scaleTo) {
				scaleStep = 1.07f;
			} else {
				scaleStep = 0.93f;
			}
		}

		@Override
		public void run() {
			final float prevScale = getScale();
			onScale2(scaleStep, focusX, focusY);

			final float currentScale = getScale();
			// No change means onScale2 ignored the step, for example at a clamp or with the focus
			// outside the window, so the animation stops instead of looping.
			if (currentScale == prevScale) {
				return;
			}

			if ((scaleStep > 1f && currentScale < targetScale)
					|| (scaleStep < 1f && targetScale < currentScale)) {
				com.landerix.kx.ui.support.ViewCompatHelper.postOnAnimation(CropImageView.this, this);
			} else {
				// The last step went past the target; scale back onto it
				float deltaScale = targetScale / currentScale;
				onScale2(deltaScale, focusX, focusY);
			}
		}
	}

	/**
	 * Turns a FlingScroller's positions into cropRect offsets, one per animation frame, until the
	 * scroller finishes or cancel aborts it.
	 */
	private final class FlingRunnable implements Runnable {
		private final FlingScroller scroller;
		private int lastX;
		private int lastY;

		public FlingRunnable(Context context) {
			if (Build.VERSION.SDK_INT < 9) {
				scroller = new FlingScroller.LegacyFlingScroller(context);
			} else {
				scroller = new FlingScroller.OverFlingScroller(context);
			}
		}

		public void cancel() {
			Log.d("CropImageView", "Cancel Fling");
			scroller.abortAnimation();
		}

		/**
		 * Sets a start point and range per axis in scroller coordinates. An axis gets a range only
		 * when cropRect is larger than the window on it; otherwise min, max and start coincide. No
		 * fling starts when start already equals max on both axes.
		 */
		public void fling(int cW, int cH, int percentX, int percentY) {
			int startX = 0;
			int maxX = 0;
			int minX = 0;

			int startY = 0;
			int maxY = 0;
			int minY = 0;

			// X
			{
				RectF rectF = cropRect;
				float l = -rectF.left;
				float r = l + (percentX < 0 ? imageRect.left : 0);
				startX = Math.round(r);

				if (cW < rectF.width()) {
					l = rectF.width() - getWidth();
					r = l + (percentX > 0 ? imageRect.left : imageRect.right);
					maxX = Math.round(r);
					minX = 0;
				} else {
					minX = maxX = startX;
				}
			}
			// Y
			{
				RectF rectF = cropRect;
				float l = -rectF.top;
				float r = l + (percentY < 0 ? imageRect.top : 0);
				startY = Math.round(r);

				if (cH < rectF.height()) {
					l = rectF.height() - getHeight();
					r = l + (percentY > 0 ? imageRect.top : imageRect.bottom);
					maxY = Math.round(r);
					minY = 0;
				} else {
					minY = maxY = startY;
				}
			}

			lastX = startX;
			lastY = startY;

			if (startX != maxX || startY != maxY) {
				final int velocityX = percentX;
				final int velocityY = percentY;
				scroller.fling(startX, startY, velocityX, velocityY, minX, maxX,
						minY, maxY);
			}
		}

		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				final int newX = scroller.getCurrX();
				final int newY = scroller.getCurrY();

				final int diffX = lastX - newX;
				final int diffY = lastY - newY;

				// cropRect moves by the opposite of the scroller's step, and clampCropRect stops
				// it at the window's edges whatever the scroller's range.
				cropRect.offset(diffX, diffY);
				clampCropRect();

				lastX = newX;
				lastY = newY;

				// Post On Animation
				com.landerix.kx.ui.support.ViewCompatHelper.postOnAnimation(CropImageView.this, this);
			}
		}
	}

}
