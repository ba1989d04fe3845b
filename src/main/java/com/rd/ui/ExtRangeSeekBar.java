/*
 * Draws a horizontal seek bar over a long value range with a min thumb, a max thumb and an
 * optional progress thumb. Each thumb is stored as a normalized position from 0 to 1:
 * positionToValue maps it onto rangeMin..rangeMax, and positionToX maps it onto pixels inset by
 * thumbInset at both ends. onTouchEvent picks a thumb on down, moves it on move through
 * setMinPosition, setMaxPosition and applyCurrentPosition, and reports min, max and current on
 * release or cancel. Those setters refresh the formatted labels, and onDraw paints shading, the
 * nine-patch selection and the thumbs from the positions. onSizeChanged creates the rectangles
 * that onDraw fills in, so it has to run before drawing.
 */
package com.rd.ui;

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
 * Widget that lets users select a minimum and maximum value on a given long range, with an optional progress thumb.
 * <p>
 * Uses anti-aliased painting.
 */
@SuppressLint("WrongCall")
public class ExtRangeSeekBar extends ImageView
{
    @Override
    public boolean performLongClick()
    {
        return super.performLongClick();
    }

    /**
     * Value range the normalized positions map onto. The defaults 0..1 give values of 0 or 1 until
     * setRange is called.
     */
    private long rangeMin = 0;
    private long rangeMax = 1;
    private String minLabel;
    private String maxLabel;
    private String totalLabel;
    private String spanLabel;
    private String currentLabel;
    /**
     * Normalized positions in 0..1. The setters clamp minPos so it stays at or below maxPos.
     */
    private double currentPos = 0.0;
    private double maxPos = 1.0;
    private double minPos = 0.0;
    /**
     * Smallest allowed normalized distance between the min and max thumbs while dragging.
     * setMinGap fills it from a pixel gap.
     */
    private double minGap;
    private int parentWidth;
    private int measuredHeight;
    private View parentView;
    // Private fields
    private final Paint paint = new Paint();
    private int measuredWidth = 0;
    private RectF selectedRect;
    private RectF progressRect;
    private RectF tempRect;
    private OnRangeChangeListener listener;
    /**
     * Set only by enableListener. While true, each drag step also posts onValueChanged.
     */
    private boolean notifyOnMove = false;

    private final float thumbWidth;
    private final float thumbOffset;
    private final float progressThumbWidth;

    /**
     * Horizontal margin in pixels at each end of the track. Positions 0 and 1 map to thumbInset
     * and width minus thumbInset.
     */
    private float thumbInset;
    private final float halfThumbWidth;
    private float thumbHeight;
    private float thumbHeightScaled;

    private final Bitmap pressedRangeThumb;
    private final Bitmap progressThumb;
    private final Bitmap rangeThumb;
    private final Bitmap rangeThumbUnpressed;
    private NinePatch rangeNinePatch;
    private NinePatch progressNinePatch;
    private Rect ninePatchPadding;

    /**
     * Callback listener interface.
     */
    public interface OnRangeChangeListener
    {
        /**
         * Called when the user releases or cancels a touch on the seekbar.
         * 
         * @param min
         *            the currently selected minimum
         * @param max
         *            the currently selected maximum
         * @param current
         *            the current position
         */
        public void onRangeChanged(long min, long max, long current);

        /**
         * Called on touch down with the touched part (0 none, 1 min thumb, 2 max thumb, 3 progress thumb). Returning
         * false ignores the touch.
         */
        public boolean onThumbTouched(int thumb);

        /**
         * Called while dragging, once notifications are enabled, with the value of the dragged thumb.
         */
        public void onValueChanged(long currentValue);
    }

    /**
     * In edit mode no bitmaps are decoded and every size is zero, so isReady stays false and
     * onDraw returns early.
     */
    public ExtRangeSeekBar(Context context, AttributeSet attrs) throws IllegalArgumentException
    {
        super(context, attrs);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        tempRect = new RectF();

        if (!isInEditMode())
        {
            paint.setAntiAlias(true);
            paint.setTextSize(11.f * AppUtils.getDensity());

            pressedRangeThumb = BitmapFactory.decodeResource(getResources(), R.drawable.press_btn_range_thumb);
            progressThumb = BitmapFactory.decodeResource(getResources(), R.drawable.btn_progress_thumb);
            rangeThumb = BitmapFactory.decodeResource(getResources(), R.drawable.btn_range_thumb);
            rangeThumbUnpressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_range_thumb_us);

            thumbHeight = rangeThumb.getHeight();
            thumbWidth = rangeThumb.getWidth();

            halfThumbWidth = 0.5f * thumbWidth;
            // Example: an 80 px wide thumb gives halfThumbWidth 40 and an inset of 15.
            thumbInset = halfThumbWidth - 25.f;
            progressThumbWidth = progressThumb.getWidth() * 1.2f;
            thumbHeightScaled = rangeThumb.getHeight();
            // Offset that centers the widened progress thumb on a range thumb. Example: thumb 80,
            // progress bitmap 30, scaled to 36, gives an offset of 22.
            thumbOffset = (thumbWidth - progressThumbWidth) / 2;

            rangeNinePatch = new NinePatch(rangeThumb, rangeThumb.getNinePatchChunk(), null);
            progressNinePatch = new NinePatch(progressThumb, progressThumb.getNinePatchChunk(), null);

            // ninePatchPadding is set only when the bitmap carries a valid nine-patch chunk.
            if (NinePatch.isNinePatchChunk(rangeThumb.getNinePatchChunk()))
            {
                ninePatchPadding = NinePatchChunk.decode(rangeThumb.getNinePatchChunk()).padding;
            }

            isReady = true;
        }
        else
        {
            pressedRangeThumb = null;
            progressThumb = null;
            rangeThumb = null;
            rangeNinePatch = null;
            rangeThumbUnpressed = null;
            progressNinePatch = null;
            thumbHeight = thumbWidth = thumbInset = thumbOffset = thumbHeightScaled = progressThumbWidth = halfThumbWidth = 0.f;
        }
    }

    /**
     * True once the bitmaps are loaded. onMeasure only computes a size when this is set.
     */
    boolean isReady;

    public final void setShowProgressThumb(boolean showProgressThumb)
    {
        this.showProgressThumb = showProgressThumb;
        this.invalidate();
    }

    public final boolean isRangeEnabled()
    {
        return rangeEnabled;
    }

    private long getCurrentValue()
    {
        return positionToValue(currentPos);
    }

    public final long getMaxValue()
    {
        return positionToValue(maxPos);
    }

    public final long getMinValue()
    {
        return positionToValue(minPos);
    }

    /**
     * Tests if the given xPos,yPos coordinate is within the thumb at the given normalized position.
     * 
     * @param pos
     */
    private boolean isTouchOnThumb(float xPos, float yPos, double pos)
    {
        // Hit test: the touch must be within half a thumb width horizontally and below the bottom
        // padding line plus 8 px. Only that lower band counts as a thumb grip. Example: height 100
        // and bottom padding 20 accept y above 88.
        float x = positionToX(pos);
        boolean b1 = Math.abs(xPos - x) < halfThumbWidth;
        boolean b2 = yPos > getHeight() - ninePatchPadding.bottom + 8;

        return b1 && b2;
    }

    /**
     * Converts a normalized position to a pixel position on the x-axis.
     */
    private float positionToX(double pos)
    {
        // Example: width 430 and inset 15 leave a 400 px track, so pos 0.5 maps to 15 + 200 = 215.
        return (float) (thumbInset + (getWidth() - 2 * thumbInset) * pos);
    }

    private double xToPosition(float x)
    {
        // Inverse of positionToX, clamped to 0..1. If the view is no wider than both insets it
        // returns 0, which avoids a zero or negative divisor. Example: x 115 on a 400 px track
        // with inset 15 gives 100 / 400 = 0.25.
        final int width = getWidth();
        if (width <= 2 * thumbInset)
            return 0;
        else
        {
            double position = (x - thumbInset) / (width - 2 * thumbInset);
            return Math.min(1d, Math.max(0d, position));
        }
    }

    private boolean rangeEnabled = true;

    public final void setMinGap(float gap)
    {
        // Uses the current width, so before layout (width 0) the gap becomes 0. Example: a 40 px
        // gap on a 400 px track gives 0.1.
        int width = this.getWidth();
        if (width <= 2 * thumbInset)
            minGap = 0;
        else
        {
            minGap = gap / (width - 2 * thumbInset);
            minGap = Math.min(1d, Math.max(0d, minGap));
        }

    }

    private long positionToValue(double pos)
    {
        // The cast truncates toward zero. Example: range 1000..3000 at pos 0.25 gives 1500.
        return (long) (rangeMin + (rangeMax - rangeMin) * pos);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isInEditMode())
            return;

        // The selection spans from the min thumb to the max thumb, widened by half an inset on
        // each side.
        selectedRect.left = positionToX(minPos) - thumbInset / 2;
        selectedRect.right = positionToX(maxPos) + thumbInset / 2;
        // Draw the shaded region
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(127);
        // With a range, the parts outside the selection are dimmed: left of the min thumb and
        // right of the max thumb. Otherwise the selection itself is shaded. Both shaded bands
        // reach 4 px beyond the nine-patch padding vertically.
        if (rangeEnabled)
        {
            tempRect.top = ninePatchPadding.top - 4;
            tempRect.bottom = getHeight() - ninePatchPadding.bottom + 4;
            tempRect.left = 0;
            tempRect.right = selectedRect.left + pressedRangeThumb.getWidth() / 2;
            canvas.drawRoundRect(tempRect, 1, 1, paint);

            tempRect.left = selectedRect.right - pressedRangeThumb.getWidth() / 2;
            tempRect.right = getWidth();
            canvas.drawRoundRect(tempRect, 1, 1, paint);
        }
        else
            canvas.drawRoundRect(selectedRect, 1, 1, paint);
        paint.setAlpha(255);

        selectedRect.left = positionToX(minPos) - thumbInset / 2;
        selectedRect.right = positionToX(maxPos) + thumbInset / 2;
        // The range nine-patch is stretched across the selection rectangle.
        rangeNinePatch.draw(canvas, selectedRect);

        // The pressed bitmap marks a touched thumb. Value 1 draws it at the min end; any other
        // nonzero value draws it right-aligned at the max end.
        if (touchedThumb != 0)
        {
            if (1 == touchedThumb)
                canvas.drawBitmap(pressedRangeThumb, positionToX(minPos) - thumbInset / 2, 0, paint);
            else
                canvas.drawBitmap(pressedRangeThumb, selectedRect.right - pressedRangeThumb.getWidth(), 0, paint);
        }

        progressRect.left = positionToX(minPos) - thumbInset / 2;
        progressRect.right = positionToX(maxPos) + thumbInset / 2;

        if (showProgressThumb)
        {
            // The progress thumb's left edge is current x minus the inset and half a pressed
            // bitmap, shifted by thumbOffset. Its width is 1.2 times the bitmap width.
            progressRect.left = positionToX(currentPos) + thumbOffset - thumbInset - pressedRangeThumb.getWidth() / 2;
            progressRect.right = progressRect.left + progressThumbWidth;

            progressNinePatch.draw(canvas, progressRect);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Both rectangles are rebuilt on every size change. onDraw only updates their horizontal
        // edges, so their vertical extents come from here.
        selectedRect = new RectF(0, 0, 0, thumbHeight);
        progressRect = new RectF(thumbInset, ninePatchPadding.top - 8, getWidth() - thumbInset, thumbHeightScaled - ninePatchPadding.bottom + 8);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Width is taken from the parent's current width, ignoring the measure specs, and height
        // is the thumb bitmap height. In edit mode both stay 0.
        if (isReady)
        {
            parentView = (View) getParent();
            parentWidth = parentView.getWidth();
            measuredWidth = parentWidth;
            measuredHeight = (int) thumbHeightScaled;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel)
    {
        // Expects the Bundle built by onSaveInstanceState. The super state and the three
        // normalized positions are read back by the same keys.
        Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        minPos = bundle.getDouble("MIN");
        maxPos = bundle.getDouble("MAX");
        currentPos = bundle.getDouble("CUR");
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", minPos);
        bundle.putDouble("CUR", currentPos);
        bundle.putDouble("MAX", maxPos);
        return bundle;
    }

    private int touchedThumb = 0;
    private boolean showProgressThumb = false;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        boolean b = false;
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            float xPos = event.getX();
            float yPos = event.getY();

            // Both thumbs can report a hit when they overlap.
            boolean is0 = isTouchOnThumb(xPos, yPos, minPos);
            boolean is1 = isTouchOnThumb(xPos, yPos, maxPos);

            // With a range, a touch on the track between the thumbs can grab the progress thumb.
            // Without one, only a touch beyond either thumb's half width can.
            boolean isRect;
            if (rangeEnabled)
            {
                isRect = xPos > positionToX(minPos) && xPos < positionToX(maxPos);
            }
            else
                isRect = xPos < positionToX(minPos) - halfThumbWidth || xPos > positionToX(maxPos) + halfThumbWidth;

            // The track counts only above the lower grip band, so these touches do not compete
            // with the thumb hit tests.
            isRect = isRect && yPos < getHeight() - ninePatchPadding.bottom + 8;

            touchedThumb = 0;

            // For overlapping thumbs, a touch in the right half grabs the min thumb and a touch in
            // the left half grabs the max thumb. This way thumbs stacked at either end can still
            // be pulled apart.
            if (is0 && is1)
                touchedThumb = xPos / getWidth() > 0.5 ? 1 : 2;
            else if (is0)
                touchedThumb = 1;
            else if (is1)
                touchedThumb = 2;
            else if (isRect && showProgressThumb)
                touchedThumb = 3;

            // A listener can veto the touch. Without one, every touch is accepted. Returning false
            // from the down event stops Android from delivering the rest of the gesture.
            b = listener == null ? true : listener.onThumbTouched(touchedThumb);
            b = b || listener == null;
            if (!b)
                touchedThumb = 0;
            this.invalidate();
            break;

        case MotionEvent.ACTION_MOVE:

            if (touchedThumb == 0)
                break;

            if (1 == touchedThumb)
            {
                double p = xToPosition(event.getX());
                // Keeps the min thumb at least minGap below the max thumb. Example: maxPos 0.6,
                // minGap 0.1 and p 0.55 give p = 0.5.
                if (maxPos - p < minGap)
                    p = maxPos - minGap;

                setMinPosition(p);

                // With a range, the current position follows the dragged thumb, and
                // applyCurrentPosition clamps it into the selection.
                if (rangeEnabled)
                    applyCurrentPosition(p);
            }
            else if (2 == touchedThumb)
            {
                double p = xToPosition(event.getX());
                // Mirror rule for the max thumb: it stays at least minGap above minPos.
                if (p - minPos < minGap)
                    p = minPos + minGap;

                setMaxPosition(p);

                if (rangeEnabled)
                    applyCurrentPosition(p);
            }
            else if (3 == touchedThumb && showProgressThumb)
            {
                double p = xToPosition(event.getX());
                applyCurrentPosition(p);
            }

            this.invalidate();
            if (notifyOnMove && listener != null)
            {
                long value = 0L;
                switch (touchedThumb)
                {
                case 1:
                    value = getMinValue();
                    break;
                case 2:
                    value = getMaxValue();
                    break;
                case 3:
                    value = getCurrentValue();
                    break;
                default:
                    return true;
                }

                final long value2 = value;
                // Posting delivers the value after this touch event returns. value2 is the final
                // copy the Runnable captures.
                this.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        listener.onValueChanged(value2);
                    }
                });
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // The pressed state is cleared, and the listener gets all three values once per
            // finished or cancelled gesture.
            touchedThumb = 0;
            this.invalidate();

            if (null != listener)
                listener.onRangeChanged(getMinValue(), getMaxValue(), getCurrentValue());

            break;

        }

        return b;
    }

    public final boolean setCurrentValue(long value)
    {
        // An empty range maps every value to position 0. Returns the flag from
        // applyCurrentPosition.
        boolean b = 0L == rangeMax - rangeMin ? applyCurrentPosition(0) : applyCurrentPosition(valueToPosition(value));
        this.invalidate();
        return b;
    }

    private boolean applyCurrentPosition(double pos)
    {
        boolean b = true;
        // With a range, current is clamped into [minPos, maxPos] and false is returned. Without
        // one, current is kept outside the selection: a position right of minPos snaps into
        // [maxPos, 1], and any other snaps into [0, minPos]. Example: min 0.3, max 0.6 and pos 0.4
        // give current 0.6.
        if (rangeEnabled)
        {
            currentPos = Math.max(minPos, Math.min(pos, maxPos));
            b = false;
        }
        else
        {
            if (pos > minPos)
            {
                // Records, before moving, whether current was left of maxPos.
                b = currentPos < maxPos;
                currentPos = Math.max(maxPos, Math.min(pos, 1.0d));
            }
            else
            {
                b = currentPos > minPos;
                currentPos = Math.min(minPos, Math.max(pos, 0.0d));
            }
        }

        updateLabels();
        return b;
    }

    private void setMaxPosition(double pos)
    {
        // Clamps into [minPos, 1], then to at least 0.
        pos = Math.max(pos, minPos);
        pos = Math.min(pos, 1.0d);
        pos = Math.max(pos, 0.0d);

        maxPos = pos;
        updateLabels();
    }

    private void setMinPosition(double pos)
    {
        // Clamps to at most maxPos and at most 1, then to at least 0.
        pos = Math.min(pos, maxPos);
        pos = Math.min(pos, 1.0d);
        pos = Math.max(pos, 0.0d);

        minPos = pos;
        updateLabels();
    }

    public final void enableListener()
    {
        notifyOnMove = true;
    }

    public final void setListener(OnRangeChangeListener l)
    {
        this.listener = l;
    }

    public final void setRange(long min, long max)
    {
        // Acts only on a real change. Positions stay normalized, so the thumbs' values shift with
        // the new range.
        if (rangeMin != min || rangeMax != max)
        {
            rangeMin = min;
            rangeMax = max;
            totalLabel = TimeUtil.formatTime(rangeMax - rangeMin, true);
            updateLabels();
        }
    }

    public final void setMaxValue(long max)
    {
        // With an empty range, the max thumb goes to the far end.
        if (0L == rangeMax - rangeMin)
            setMaxPosition(1);
        else
            setMaxPosition(valueToPosition(max));

        this.invalidate();
    }

    public final void setMinValue(long min)
    {
        if (0L == rangeMax - rangeMin)
            setMinPosition(0);
        else
            setMinPosition(valueToPosition(min));

        this.invalidate();
    }

    public final String getSpanLabel()
    {
        return spanLabel;
    }

    public final String getMinLabel()
    {
        return minLabel;
    }

    public final String getMaxLabel()
    {
        return maxLabel;
    }

    private void updateLabels()
    {
        minLabel = TimeUtil.formatTime(getMinValue(), true);
        maxLabel = TimeUtil.formatTime(getMaxValue(), true);
        // The span label is the difference between max and min values. Each label reflects the
        // positions at the time of the call.
        spanLabel = TimeUtil.formatTime(getMaxValue() - getMinValue(), false);
        currentLabel = TimeUtil.formatTime(getCurrentValue(), true);
    }

    private double valueToPosition(float value)
    {
        // Not clamped here; the position setters clamp the result. Example: range 1000..3000 and
        // value 2000 give 0.5.
        if (0L == rangeMax - rangeMin)
            return 0.0;
        else
            return (value - rangeMin) / (rangeMax - rangeMin);
    }

    public final float getThumbInset()
    {
        return thumbInset;
    }

    public final Rect getNinePatchPadding()
    {
        return ninePatchPadding;
    }
}
