/*
 * A custom ImageView that takes its parent's width and a bar bitmap's height and turns touches
 * along its width into fractions from 0 to 1. A press selects the min thumb, the max thumb or the
 * current-position marker. Each move updates the matching fraction and the marker, redraws, and
 * reports the value once tracking is enabled; a release reports the marker's value. onDraw places
 * a nine-patch marker from the fractions. setRange sets the value span that fractions map onto.
 * The rectangles that onDraw uses exist only after the first size change.
 */
package com.rd.thumbnail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.rd.dialog.AppUtils;
import com.rd.dialog.TimeUtil;
import com.landerix.lib.R;

/**
 * Seek bar drawn over a video thumbnail strip. It holds a selected range (min and max
 * fractions) and a current position marker; fractions in [0,1] map onto [minValue, maxValue].
 */
@SuppressLint("WrongCall")
public class VideoThumbExtRangeSeekBar  extends ImageView {

	private int parentWidth;
	private int measuredWidth=0;
	private int measuredHeight;
	private long minValue=0;
	private long maxValue=1;
	private OnRangeChangeListener listener;
	
	private String rangeText;

	private double curFraction = 0;
	private double maxFraction = 1.0;
	private double minFraction = 0;
	
	/**
	 * The smallest gap, as a fraction, kept between min and max while either one is dragged.
	 */
	private double minDistance;
	private boolean trackingEnabled = false;

	private final Paint paint = new Paint();
	private RectF selectedRect;
	private float leftBitmapHeight;
	private final float leftBitmapWidth;
	private final float halfThumbWidth;
	/**
	 * A third of the left bitmap's width: fraction 0 sits this far from the left edge and fraction
	 * 1 this far from the right edge.
	 */
	private float thumbInset;
	private final Bitmap leftBitmap;
	private final Bitmap thumbBitmap;

	private RectF thumbRect;
	
	/**
	 * Single mode keeps the marker inside the selected range; otherwise the marker stays outside
	 * it.
	 */
	private boolean singleMode = true;
	private boolean moveEnabled = false;
	private boolean useLeftImage = false;
	
	public final void enableMove(){
		moveEnabled = true;
		invalidate();
	}
	
	/**
	 * The argument is divided by the usable width, so it acts as a pixel distance: 40 on a
	 * 440-pixel view with an inset of 20 gives 40 / 400 = 0.1. It becomes 0 while the width is not
	 * above twice the inset, as before layout.
	 */
	public final void setMinDistance(double fraction) {
		int width = getWidth();
		if (width <= thumbInset * 2) {
			minDistance = 0;
		} else {
			minDistance = Math.min(1, Math.max(0, fraction / (width - thumbInset * 2)));
		}
	}

	public VideoThumbExtRangeSeekBar(final Context context, final AttributeSet attrs) throws IllegalArgumentException {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		if (!isInEditMode()) {
			paint.setAntiAlias(true);
			paint.setTextSize(11 * AppUtils.getDensity());
			
			progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_crop_play_progress_bar);
			
			// useLeftImage is still false here, because field initializers run before the
			// constructor body, so the proportion bitmap is loaded.
			if(useLeftImage){
				leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_crop_select_left);
			}else{
				leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_crop_proportion_selected);
			}
			thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_range_thumb_us);

			leftBitmapHeight = leftBitmap.getHeight();
			leftBitmapWidth = leftBitmap.getWidth();
			halfThumbWidth = leftBitmapWidth / 2;
			thumbInset = leftBitmapWidth / 3;

			progressWidth = progressBitmap.getWidth();
			
			barHeight = leftBitmap.getHeight();
			
			ninePatch = new NinePatch(progressBitmap, progressBitmap.getNinePatchChunk(), null);
			
			// padding is assigned only when the left bitmap is a nine-patch; touch handling reads
			// its bottom edge.
			if (NinePatch.isNinePatchChunk(leftBitmap.getNinePatchChunk())) {
				padding = NinePatchChunk.deserialize(leftBitmap.getNinePatchChunk()).padding;
			}
			
			isReady = true;
			
		}else{
			// In the layout editor no resources are decoded and every size is zero, so onMeasure
			// keeps the view at 0 by 0.
			progressBitmap = null;
			leftBitmap = null;
			thumbBitmap = null;
			ninePatch = null;
			leftBitmapHeight = leftBitmapWidth = halfThumbWidth = thumbInset = barHeight = progressWidth = 0;
		}
		
	}

	
	private final Bitmap progressBitmap;
	private final float progressWidth;
	private NinePatch ninePatch;
	private float barHeight;
	private Rect padding;

	/**
	 * Gets the current value represented by the position marker.
	 *
	 * @return The current value
	 */
	private long getCurrentValue() {
		return fractionToValue(curFraction);
	}

	/**
	 * Converts an x-coordinate into a fraction, clamped to [0,1]
	 */
	private double xToFraction(final float x) {
		final int width = getWidth();
		if (width <= thumbInset * 2) {
			return 0;
		} else {
			// Example with an inset of 20 on a 440-pixel view: x = 120 gives (120 - 20) / 400 =
			// 0.25, and any x left of 20 gives 0.
			return Math.min(1, Math.max(0, (x - thumbInset) / (width - thumbInset * 2)));
		}
	}

	/**
	 * Converts a fraction into an x-coordinate
	 */
	private float fractionToX(final double fraction) {
		return (float) (thumbInset + (getWidth() - 2 * thumbInset) * fraction);
	}

	/**
	 * Maps a fraction onto [minValue, maxValue].
	 */
	private long fractionToValue(final double fraction) {
		// Example: a range of 1000 to 5000 with fraction 0.25 gives 2000; the cast drops any
		// fractional part.
		return (long) (minValue + (maxValue - minValue) * fraction);
	}

	private boolean isTouchingThumb(final float x, final float y, final double value) {
		final boolean xTouching = Math.abs(x - fractionToX(value)) < halfThumbWidth;
		final boolean yTouching = y < getHeight() - padding.bottom;
		return xTouching && yTouching;
	}

	// 0: none, 1: min thumb, 2: max thumb, 3: current position marker
	private int touchedThumb = 0;
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if(isInEditMode()){
			return;
		}
		selectedRect.left = fractionToX(minFraction) - thumbInset;
		selectedRect.right = fractionToX(maxFraction) + thumbInset;
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(128);
		// In single mode the marker is centred on its x and moves only while its fraction lies in
		// [min, max); outside that range it stays where it was last drawn. Drawing in this mode
		// also enables dragging of the marker.
		if(singleMode){
			
			if(minFraction <= curFraction && curFraction < maxFraction){
				thumbRect.left = fractionToX(curFraction) - progressWidth/2;
			}
			thumbRect.right = thumbRect.left + progressWidth;
			enableMove();
		}else{
			// Outside single mode the marker is drawn to the right of its x once it is at or past
			// max and to the left otherwise, so it stays off the selection.
			if(curFraction >= maxFraction){
				thumbRect.left = fractionToX(curFraction);
			}else{
				thumbRect.left = fractionToX(curFraction) - progressWidth;
			}
			thumbRect.right = thumbRect.left + progressWidth;
		}
		ninePatch.draw(canvas, thumbRect);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Recreated on each size change; onDraw writes into these rectangles, so a size change
		// must come before the first draw.
		selectedRect = new RectF(0, 0, leftBitmapWidth, leftBitmapHeight);
		thumbRect = new RectF(0, 0, progressWidth, barHeight);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	private View parentView;
	boolean isReady = false;
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		if(isReady){
			parentView = (View)getParent();
			// The measure specs are ignored: the width comes from the parent's current width and
			// the height from the bar bitmap.
			measuredWidth = parentWidth = parentView.getWidth();
			measuredHeight = (int) barHeight;
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable parcel) {
		final Bundle bundle = (Bundle) parcel;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		minFraction = bundle.getDouble("MIN");
		maxFraction = bundle.getDouble("MAX");
		curFraction = bundle.getDouble("CUR");
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		bundle.putDouble("MIN", minFraction);
		bundle.putDouble("CUR", curFraction);
		bundle.putDouble("MAX", maxFraction);
		return bundle;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			final float xd = event.getX();
			final float yd = event.getY();
		
			final boolean hitMin = isTouchingThumb(xd, yd, minFraction);
			final boolean hitMax = isTouchingThumb(xd, yd, maxFraction);
			final boolean hitCur;
			if(singleMode){
				// In single mode the marker can be grabbed anywhere strictly between the two
				// thumbs; otherwise it can be grabbed anywhere outside them beyond half a thumb
				// width.
				hitCur = (xd > fractionToX(minFraction) && xd < fractionToX(maxFraction));
			}else{
				hitCur = ((xd < (fractionToX(minFraction) - halfThumbWidth)) || (xd > (fractionToX(maxFraction) + halfThumbWidth)));
			}
			
			final boolean vertTouch = yd < getHeight() - padding.bottom;
			boolean validCur = vertTouch && hitCur;
			boolean twoHit = hitMin && hitMax;
			
			int tempThumb = 0;
			if(twoHit){
				// When both thumbs are hit, a touch right of the view's middle selects the min
				// thumb and a touch left of it selects the max thumb. For example, x = 300 on a
				// 400-pixel view gives 0.75 and selects the min thumb.
				tempThumb = (xd / getWidth()) > 0.5f ? 1 : 2;
			}
			else if(hitMin){
				tempThumb = 1;
			}
			else if(hitMax){
				tempThumb = 2;
			}else{
				if(validCur && moveEnabled){
					tempThumb = 3;
				}
			}
			
			touchedThumb = tempThumb;
			invalidate();
			// Only ACTION_DOWN returns true, which claims the gesture so that the later move and
			// up events reach this view.
			handled = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchedThumb = 0;
			invalidate();
			if (listener != null) {
				// Reported whichever thumb was dragged, and even when nothing was touched.
				listener.onTouchEnd(getCurrentValue());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(touchedThumb!=0){
				if(1 == touchedThumb){
					double temp = xToFraction(event.getX());
					// Example with max 0.8 and minDistance 0.1: a finger at 0.75 puts min at 0.7.
					// Min is then kept within [0, max], and max is handled the same way within
					// [min, 1].
					if((maxFraction - temp) <= minDistance){
						temp = (maxFraction - minDistance);
					}
					minFraction = Math.max(0, Math.min(1, Math.min(temp, maxFraction)));
					if(singleMode){
						clampCurrent(temp);
					}
				}else if(2 == touchedThumb){
					double temp = xToFraction(event.getX());
					if((temp - minFraction) <= minDistance){
						temp = (minFraction + minDistance);
					}
					maxFraction = Math.max(0, Math.min(1, Math.max(temp, minFraction)));
					if(singleMode){
						clampCurrent(temp);
					}
				}else if(3 == touchedThumb){
					if(moveEnabled){
						clampCurrent(xToFraction(event.getX()));
					}
				}
				
				// Runs for every touched thumb, so the marker ends at the finger's fraction as
				// limited by clampCurrent, after any clamping done in the branches above.
				clampCurrent(xToFraction(event.getX()));
				invalidate();
				if(trackingEnabled){
					if(listener != null){
						long value = 0;
						switch(touchedThumb){
							case 1:
								value = fractionToValue(minFraction);
								break;
							case 2:
								value = fractionToValue(maxFraction);
								break;
							case 3:
								value = getCurrentValue();
								break;
							default:
								return true;
						}
						listener.onProgressChanged(value);
					}
				}
				
			}
			
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * Moves the current position to the given fraction, kept inside the selected range in
	 * single mode and outside it otherwise.
	 */
	private boolean clampCurrent(final double tempF){
		boolean flag = false;
		if(singleMode){
			double temp = Math.max(minFraction, Math.min(tempF, maxFraction));
			curFraction = temp;
		}else{
			// Example outside single mode with min 0.2 and max 0.6: 0.4 is above min, so the
			// marker goes to 0.6, while 0.1 leaves it at 0.1. The returned flag is true when the
			// marker was below max before a move to the right, or above min before a move to the
			// left.
			if(tempF > minFraction){
				flag = curFraction < maxFraction;
				double temp = Math.max(maxFraction, Math.min(tempF, 1));
				curFraction = temp;
			}else{
				flag = curFraction > minFraction;
				double temp = Math.min(minFraction, Math.max(tempF, 0));
				curFraction = temp;
			}
		}
		return flag;
	}
	
	
	public final void enableTracking(){
		trackingEnabled = true;
	}
	
	public final void setListener(OnRangeChangeListener listener){
		this.listener = listener;
	}
	
	public final void setRange(final long minValue, final long maxValue){
		// The values change only when a bound differs; rangeText then holds the span as formatted
		// by TimeUtil.formatTime.
		boolean flag = this.minValue != minValue || this.maxValue != maxValue;
		if(flag){
			this.minValue = minValue;
			this.maxValue = maxValue;
			rangeText = TimeUtil.formatTime(this.maxValue - this.minValue, true);
		}
	}

	@Override
	public boolean performLongClick() {
		return super.performLongClick();
	}

	public final float getThumbInset(){
		return thumbInset;
	}
	
	public interface OnRangeChangeListener{
		void onTouchEnd(long pos);
		void onProgressChanged(long pos);
	}
}
