/*
 * Holds the chosen range as two fractions of the whole span and converts only at the edges.
 * Setters turn values into fractions, getters turn fractions back into the bounds' Number type,
 * and drawing and touch map fractions to pixels along a track inset by the knob radius. A touch
 * down picks the nearer knob, moves drag it without letting it pass the other knob, and only the
 * release reports the range. Every path keeps 0 <= normalizedMin <= normalizedMax <= 1.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a range between two fixed bounds with two knobs on a line. The bounds' number type is the
 * type of the values handed out. The listener hears the new range when a knob is let go.
 */
public class RangeSlider<T extends Number> extends View {

    public interface RangeChangeListener {
        void onRangeChanged(Object minValue, Object maxValue);
    }

    private static final int KNOB_NONE = 0;
    private static final int KNOB_MIN = 1;
    private static final int KNOB_MAX = 2;

    private final T absoluteMin;
    private final T absoluteMax;
    /**
     * The bounds are cached as doubles, so every conversion is plain double arithmetic.
     */
    private final double absoluteMinValue;
    private final double absoluteMaxValue;
    /** The selected range as fractions 0..1 of the whole. */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * The knob the current gesture drags: set on down, cleared on up and on cancel.
     */
    private int pressedKnob = KNOB_NONE;
    private RangeChangeListener listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float knobRadius;
    private final float lineHeight;

    public RangeSlider(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        absoluteMinValue = absoluteMin.doubleValue();
        absoluteMaxValue = absoluteMax.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        knobRadius = 12 * density;
        lineHeight = 3 * density;
        linePaint.setColor(0xFFBBBBBB);
        rangePaint.setColor(0xFF33B5E5);
        knobPaint.setColor(0xFFFFFFFF);
        knobPaint.setShadowLayer(2 * density, 0, density, 0x40000000);
        setFocusable(true);
    }

    public void setOnRangeChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the selected minimum. */
    public void setMinValue(T value) {
        // Clamped between 0 and the current maximum. With bounds 10..50 and a maximum of 0.5, the
        // value 40 (0.75) stops at 0.5, and the value 0 (-0.25) stops at 0.
        normalizedMin = Math.max(0d, Math.min(toNormalized(value.doubleValue()), normalizedMax));
        invalidate();
    }

    /** Sets the selected maximum. */
    public void setMaxValue(T value) {
        // Mirrors setMinValue: clamped to at most 1 and to no less than the current minimum.
        normalizedMax = Math.min(1d, Math.max(toNormalized(value.doubleValue()), normalizedMin));
        invalidate();
    }

    public T getMinValue() {
        return toValue(normalizedMin);
    }

    public T getMaxValue() {
        return toValue(normalizedMax);
    }

    private double toNormalized(double value) {
        double span = absoluteMaxValue - absoluteMinValue;
        // Equal bounds give a span of 0, and every value then maps to 0.
        return span == 0 ? 0d : (value - absoluteMinValue) / span;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // With Integer bounds 0..10, the fraction 0.37 gives 3.7, which rounds to 4 below.
        double value = absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
        Number result;
        // The result type follows the runtime class of absoluteMin: whole-number types are
        // rounded, Float is narrowed, and any other Number type yields a Double.
        if (absoluteMin instanceof Integer) {
            result = Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            result = Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Float) {
            result = Float.valueOf((float) value);
        } else if (absoluteMin instanceof Short) {
            result = Short.valueOf((short) Math.round(value));
        } else if (absoluteMin instanceof Byte) {
            result = Byte.valueOf((byte) Math.round(value));
        } else {
            result = Double.valueOf(value);
        }
        return (T) result;
    }

    private float trackStart() {
        // Knob centres run from one radius inside the left padding to one radius inside the right
        // padding, so knobs at either end stay fully in view.
        return getPaddingLeft() + knobRadius;
    }

    private float trackWidth() {
        // At least 1, so the division in toNormalizedX never divides by zero, even before the
        // first layout when the width is 0.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * knobRadius);
    }

    private float toScreen(double normalized) {
        return (float) (trackStart() + normalized * trackWidth());
    }

    private double toNormalizedX(float x) {
        // At density 2, with no padding and a width of 300, the start is 24 and the track width
        // 252, so x = 150 gives 0.5. Touches past either end clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (x - trackStart()) / trackWidth()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no limit from the parent, the width is 200dp; otherwise the spec's size is taken
        // whatever its mode.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(widthMeasureSpec);
        // Tall enough for a knob's diameter plus 4 px, plus the padding.
        int height = (int) (knobRadius * 2 + 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = toScreen(normalizedMin);
        float maxX = toScreen(normalizedMax);
        // Draws the whole track first, the chosen part over it, then the knobs on top.
        canvas.drawRect(trackStart(), cy - lineHeight / 2, trackStart() + trackWidth(), cy + lineHeight / 2, linePaint);
        canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, rangePaint);
        canvas.drawCircle(minX, cy, knobRadius, knobPaint);
        canvas.drawCircle(maxX, cy, knobRadius, knobPaint);
    }

    private int knobAt(float x) {
        float minDistance = Math.abs(x - toScreen(normalizedMin));
        float maxDistance = Math.abs(x - toScreen(normalizedMax));
        // A touch more than a knob's diameter away from both knobs grabs neither.
        if (Math.min(minDistance, maxDistance) > knobRadius * 2) {
            return KNOB_NONE;
        }
        // With both knobs together, the one that can still move towards the touch is taken.
        if (minDistance == maxDistance) {
            return x < toScreen(normalizedMin) ? KNOB_MIN : KNOB_MAX;
        }
        // Otherwise the nearer knob is taken.
        return minDistance < maxDistance ? KNOB_MIN : KNOB_MAX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedKnob = knobAt(event.getX());
                if (pressedKnob == KNOB_NONE) {
                    // Returning false on a miss hands the gesture to the parent, and no later
                    // events of that gesture come here.
                    return false;
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveKnob(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedKnob != KNOB_NONE) {
                    moveKnob(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedKnob != KNOB_NONE) {
                    moveKnob(event.getX());
                    pressedKnob = KNOB_NONE;
                    setPressed(false);
                    if (listener != null) {
                        // Listeners hear only on release, after the final position is applied. A
                        // cancel ends the drag silently, leaving the knob where the last move put
                        // it.
                        listener.onRangeChanged(getMinValue(), getMaxValue());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKnob = KNOB_NONE;
                setPressed(false);
                return true;
        }
        return false;
    }

    private void moveKnob(float x) {
        double value = toNormalizedX(x);
        if (pressedKnob == KNOB_MIN) {
            // A knob stops at the other knob's position rather than crossing it.
            normalizedMin = Math.min(value, normalizedMax);
        } else if (pressedKnob == KNOB_MAX) {
            normalizedMax = Math.max(value, normalizedMin);
        }
        invalidate();
    }
}
