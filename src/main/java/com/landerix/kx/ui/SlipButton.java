package com.landerix.kx.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.landerix.kx.R;

@SuppressLint("DrawAllocation")
public class SlipButton extends View implements View.OnTouchListener {
	private boolean checked = false; // The current state is turned on or not
	private float downX, currentX; // x-coordinates of the press and of the
									// current touch
	private boolean dragging = false; // whether the slider is being dragged
	private Bitmap leftBackground, rightBackground, slider; // left and right
															// backgrounds and
															// the slider image
	private Rect leftBounds, rightBounds; // slider bounds at the left and
											// right end
	private boolean notifyEnabled = false; // whether switch changes are reported
	private OnSwitchListener listener; // listener for switch changes

	// when set, the next draw shows the switched-on state once
	private boolean pendingFlip;

	public interface OnSwitchListener {
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmaps();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBitmaps();
	}

	private void initBitmaps() {
		// Load left background image
		leftBackground = BitmapFactory.decodeResource(getResources(), R.drawable.split_left_1);
		// Load right background image
		rightBackground = BitmapFactory.decodeResource(getResources(), R.drawable.split_right_1);
		// Load slider image
		slider = BitmapFactory.decodeResource(getResources(), R.drawable.split_2);

		// Slider at the left end, or flush with the right background's right edge. Example: width
		// 100 and slider 40 give a right left-edge of 60.
		leftBounds = new Rect(0, 0, slider.getWidth(), slider.getHeight());
		rightBounds = new Rect(rightBackground.getWidth() - slider.getWidth(), 0, rightBackground.getWidth(), slider.getHeight());

		setOnTouchListener(this);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;

		if (currentX < (leftBackground.getWidth() / 2)) { // in the left
															// background
			canvas.drawBitmap(rightBackground, matrix, paint); // draw the
																// right figure
			x = currentX - (slider.getWidth() / 2);
		} else { // right
			canvas.drawBitmap(leftBackground, matrix, paint); // draw the left
																// figure
			x = (currentX > leftBackground.getWidth()) ? (leftBackground
					.getWidth() - (slider.getWidth() / 2)) : currentX - (slider.getWidth() / 2);

			if (x < 0)
				x = 0;
		}

		// Dragging overrides the position chosen above. The final clamp still applies.
		if (dragging) { // while dragging, the slider follows the touch
			if (currentX >= leftBackground.getWidth())
				x = leftBackground.getWidth() - (slider.getWidth() / 2);
			else if (currentX < 0)
				x = 0;
			else
				x = currentX - (slider.getWidth() / 2);
		} else if (checked) { // if the current switch is on, the draw right
								// bounds
			x = rightBounds.left;
			canvas.drawBitmap(leftBackground, matrix, paint);
		} else { // off state
			slider = BitmapFactory.decodeResource(getResources(), R.drawable.split_1);
			x = leftBounds.left;
		}

		if (pendingFlip) { // draw the switched-on state once
			canvas.drawBitmap(leftBackground, matrix, paint);
			x = rightBounds.left;
			pendingFlip = !pendingFlip;
		}

		// keep the slider inside the background
		if (x < 0)
			x = 0;
		else if (x > (leftBackground.getWidth() - slider.getWidth()))
			x = leftBackground.getWidth() - slider.getWidth();

		// Before this point x is clamped to 0 through width minus slider width. Example: 100 and
		// 40 give 0 to 60, so the slider never overhangs.
		canvas.drawBitmap(slider, x, 0, paint); // draws the button image

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ignore presses outside the background
			if(event.getX()>leftBackground.getWidth() || event.getY()>leftBackground.getHeight()){
				return false;
			}
			dragging = true;
			downX = event.getX();
			currentX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX(); // press the button and moving
										// x coordinate
			break;
		case MotionEvent.ACTION_UP: {
			dragging = false;

			// status changes
			boolean lastChecked = checked;
			// Example: with a width of 100, releasing at x 50 or more switches on.
			if (event.getX() >= (leftBackground.getWidth() / 2)) { // in the
																	// right
				slider = BitmapFactory.decodeResource(getResources(), R.drawable.split_2);
				// Parks the slider's centre on the right edge. onDraw clamps it inside the
				// background.
				currentX = leftBackground.getWidth() - slider.getWidth() / 2;
				checked = true;
			} else { // left
				slider = BitmapFactory.decodeResource(getResources(), R.drawable.split_1);
				currentX = currentX - (slider.getWidth() / 2);
				checked = false;
			}

			if (notifyEnabled && (lastChecked != checked)) {
				OnSwitchListener switchListener = listener;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			dragging = false;

			// status changes, decided by the last touch position
			boolean lastChecked = checked;
			// Decided by the last tracked position, not the cancel event's coordinates.
			if (currentX >= (leftBackground.getWidth() / 2)) { // in the right
				slider = BitmapFactory.decodeResource(getResources(), R.drawable.split_2);
				currentX = leftBackground.getWidth() - slider.getWidth() / 2;
				checked = true;
			} else { // left
				slider = BitmapFactory.decodeResource(getResources(), R.drawable.split_1);
				currentX = currentX - (slider.getWidth() / 2);
				checked = false;
			}

			if (notifyEnabled && (lastChecked != checked)) {
				OnSwitchListener switchListener = listener;
			}
			break;
		}
		default:
			break;
		}
		// redraw the interface
		invalidate();
		// Consuming the press keeps MOVE and UP events coming to this listener.
		return true;
	}
}
