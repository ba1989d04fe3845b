/*
 * Draws a vertical index strip of "*", A to Z and "#" and tracks which letter a finger is on.
 * dispatchTouchEvent maps the touch y to an index, stores it in selectedIndex and invalidates.
 * onDraw then paints each letter centered in an equal-height row, highlights the selected one, and
 * shades the background while pressed. Touch up or cancel clears the selection.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LetterlistView extends View {
	String[] letters = new String[] { "*", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };
	int selectedIndex = -1;
	Paint paint = new Paint();
	boolean pressed = false;
	/**
	 * 13 scaled by screen density, so letters are 26 px at density 2.
	 */
	private float textSize = 13*getResources().getDisplayMetrics().density;
	LetterListener listener;

	public LetterlistView(Context context) {
		this(context, null);
	}

	public LetterlistView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LetterlistView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pressed) {
			canvas.drawColor(Color.parseColor("#EDEDED"));
		}
		int height = getHeight() - (getPaddingTop() + getPaddingBottom());
		int width = getWidth() - (getPaddingLeft() + getPaddingRight());
		// Integer division; leftover pixels stay empty below the last row.
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setTextSize(textSize);
			paint.setColor(Color.BLACK);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			if (i == selectedIndex) {
				paint.setColor(Color.rgb(0, 190, 190));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(letters[i]) / 2
					+ getPaddingLeft();
			// The baseline sits at the bottom of row i, so letters are drawn inside their own row.
			float yPos = singleHeight * i + singleHeight + getPaddingTop();
			canvas.drawText(letters[i], xPos, yPos, paint);
			// The paint is reset after each letter, so the highlight color and fake bold do not
			// carry over; this is why every setting is applied again in each pass.
			paint.reset();
		}
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelectedIndex = selectedIndex;
		final LetterListener listener =  this.listener;
		// Uses the full height without padding: at a height of 560, y of 100 gives 100 / 560 * 28
		// = 5, which is "E". Values above or below the view fall outside 0 to 27 and are ignored.
		final int index = (int) (y / (float) getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// The selection only changes while a listener is set.
			if (oldSelectedIndex != index && listener != null
					&& index >= 0 && index < letters.length) {
				selectedIndex = index;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			if (oldSelectedIndex != index && listener != null
					&& index >= 0 && index < letters.length) {
				selectedIndex = index;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			pressed = false;
			if (oldSelectedIndex != index && listener != null
					&& index >= 0 && index < letters.length) {
			}
			selectedIndex = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public interface LetterListener {
	}
}
