/*
 * A seek bar maps values between minValue and maxValue onto fractions from 0 to 1 (minPercent,
 * maxPercent), and converts those fractions to pixel x positions inside a padded track. Touch
 * events hit-test a thumb, move it through xToPercent and the clamping setters, and report changes
 * to RangeListener. In single-thumb mode, startAnimation starts an AnimTimer whose 200 ms ticks
 * trigger onDraw. Each onDraw adds step to animOffset, so progress (minPercent + animOffset)
 * sweeps toward maxPercent. onDraw formats time labels with TimeUtil and draws them in bubble
 * bitmaps. init loads those bitmaps and paints, so it must run before the view is measured or
 * drawn.
 */
package com.rd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.rd.dialog.TimeUtil;
import com.landerix.lib.R;

import java.math.BigDecimal;

/**
 * 带时间标签的RangeSeekBar，支持单滑块和双滑块
 */

@SuppressLint("ViewConstructor")
public class RangeSeekBarBaidu<T extends Number> extends View {
    private final static double NORMALIZED_MIN = 0d;
    private final static double NORMALIZED_MAX = 1d;
    private final static String STATE_SUPER = "SUPER";
    private final static String STATE_MIN = "MIN";
    private final static String STATE_MAX = "MAX";

    /**
     * Static, so assigning it changes the track color of every instance at its next draw.
     */
    public static int trackColor = -7829368;
    public static final int DEFAULT_BAR_COLOR = Color.argb(255, 182, 0, 0);
    /**
     * Width used by onMeasure when the parent leaves the width unspecified.
     */
    private final int defaultWidth = 200;
    /**
     * Shared by every track and bitmap draw; onDraw changes its color before each track layer.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reset at the start of each onDraw, then narrowed for each colored layer. Later drawing reads
     * its final edges.
     */
    private final RectF trackRect;
    /**
     * Fraction added to animOffset per drawn frame while the timer exists. setRange,
     * startAnimation and stopAnimation each overwrite it.
     */
    private Double step;

    // Label--显示时间的textview绘制部分
    private int textHeight;
    private Paint textPaint;
    public int barColor;//进度条前景色
    public boolean inverted;

    private RangeListener<T> listener;
    /**
     * Fraction past minPercent that the animated progress has covered. It is set back to 0 by
     * setRange, resetAnimation and every thumb move or release.
     */
    private double animOffset;

    private T maxValue;
    private T minValue;
    /**
     * Normalized 0..1 position of the min thumb; the setters keep it at or below maxPercent.
     */
    private double minPercent = 0.0;

    private String maxLabel;
    private double maxPercent = 1.0;
    /**
     * Records which thumb moved last, so onDraw knows which one gets the hint bubble while labels
     * are hidden.
     */
    private boolean minActive;
    /**
     * Smallest fraction moveThumb keeps between the two thumbs.
     */
    private double minGap;
    private float lastTouchX;
    private Thumb pressedThumb = null;
    private boolean notifyOnMove = true;
    /**
     * Recomputed in each onDraw as minPercent + animOffset, so it lags state changes until the
     * next draw.
     */
    private double progress;
    private double minRaw;
    private double maxRaw;
    private NumberType numberType;
    private int halfBarHeight;
    /**
     * Id of the pointer whose x drives moveThumb; the pointer-down and pointer-up cases switch it.
     */
    private int pointerId = 0xFF;
    /**
     * Half the bubble width. It is both the hit-test radius in isNearThumb and the offset used to
     * center bitmaps on a thumb.
     */
    private float halfThumbWidth;
    /**
     * True while a thumb follows the finger. A thumb press sets it at once, so the slop check in
     * ACTION_MOVE only applies if it was cleared.
     */
    private boolean dragging;

    private Bitmap hintBitmap;
    private float hintOffset;
    private Paint hintPaint;
    private int hintWidth;
    private float lineOffset;
    private Bitmap maxThumb;
    private Bitmap minBubble;
    private Bitmap minThumb;

    private String minLabel;
    private float padding;
    private int touchSlop;

    private CountDownTimer timer;
    private long duration = 5000L;

    private boolean doubleThumb;
    // 控制label显示方式
    Boolean labelsVisible = true;
    private float bitmapWidth;


    public int lastMinPos;
    public int lastMaxPos;
    public int lastPos;

    /**
     * 构造器，设定最小值、最大值以及进度条颜色
     *
     * @param minValue MIN VALUE
     * @param maxValue MAX VALUE
     * @param context  CONTEXT
     * @param color    进度条前景色
     */
    public RangeSeekBarBaidu(T minValue, T maxValue, Context context, int color)
            throws IllegalArgumentException {
        super(context);
        minActive = true;
        trackRect = new RectF();
        // The track drawn in onDraw is 4 px tall and centered this far above the view's bottom.
        halfBarHeight = getResources().getDimensionPixelSize(
                R.dimen.rangeseekbar_bar_height) / 2;
        textPaint = new Paint();
        hintPaint = new Paint();
        doubleThumb = false;

        // init needs textPaint and hintPaint, so it runs after they are created.
        init(minValue, maxValue, color);
    }

    public RangeSeekBarBaidu(Context context, AttributeSet attrs) {
        // Unlike the other constructor, this one does not call init; the caller must call it
        // before layout, because onMeasure reads minThumb.
        super(context, attrs);
        minActive = true;
        trackRect = new RectF();
        halfBarHeight = getResources().getDimensionPixelSize(
                R.dimen.rangeseekbar_bar_height) / 2;
        textPaint = new Paint();
        hintPaint = new Paint();
        doubleThumb = false;
    }

    public final void setListener(RangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * RangeSeekBar的初始化方法,设定了初始的最大最小值
     *
     * @param minValue 最小值
     * @param maxValue 最大值
     * @param color    进度条前景色
     * @throws IllegalArgumentException if the number type is not supported
     */
    public final void init(T minValue, T maxValue, int color)
            throws IllegalArgumentException {
        // Label bubbles use textPaint; the hint above a dragged thumb uses the white hintPaint.
        textPaint.setColor(getResources().getColor(R.color.rangeseekbar_text));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.rangeseekbar_text_size));
        textPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setAntiAlias(true);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextSize(getResources().getDimension(R.dimen.rangeseekbar_hint_text_size));
        // setRange throws IllegalArgumentException for unsupported number types. By then it has
        // already stored both bounds.
        setRange(minValue, maxValue);
        inverted = false;
        this.barColor = color;
        lastMinPos = 0;
        lastMaxPos = 0;
        lastPos = 0;
        minBubble = BitmapFactory.decodeResource(getResources(), R.drawable.priview_music_seekbar_tv_bg);
        hintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rangseekbarbaidu_hint);
        // Both thumbs start as the plain bubble; each draw replaces them with bitmaps that carry a
        // label.
        minThumb = minBubble;
        maxThumb = minBubble;
        bitmapWidth = minThumb.getWidth();
        halfThumbWidth = bitmapWidth * 0.5f;
        hintOffset = minThumb.getHeight() * 0.4f;
        lineOffset = minThumb.getHeight() * 0.05f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Full text height from the font metrics; createLabelBitmap and createHintBitmap use it to
        // center text vertically.
        textHeight = (int) (Math.abs(fm.leading) + Math.abs(fm.ascent) + Math.abs(fm.descent));
        // Half a bubble of padding on each side keeps a thumb centered at fraction 0 or 1 inside
        // the view.
        padding = bitmapWidth / 2;
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The hint bitmap takes the wider of the two images, so the bubble and the hint both fit.
        hintWidth = minBubble.getWidth() > hintBitmap.getWidth() ? minBubble.getWidth() : hintBitmap.getWidth();
        // Finger travel, in pixels, that a press must exceed before ACTION_MOVE starts a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Sets the range of min/max values of the range seek bar.
     *
     * @param minValue Minimum value
     * @param maxValue Maximum value
     * @throws IllegalArgumentException if the number type is not supported
     */
    public final void setRange(T minValue, T maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.minRaw = this.minValue.doubleValue();
        this.maxRaw = this.maxValue.doubleValue();
        // Fixes how percentToValue converts back. For example, Integer bounds make every selected
        // value an Integer.
        this.numberType = NumberType.fromNumber(minValue);
        animOffset = 0;
        // Default per-frame step from the max value's text: a max of 10000 gives 100.0 / 10000 =
        // 0.01. startAnimation recomputes it.
        step = 100.0 / Double.parseDouble(maxValue.toString());
        invalidate();
    }

    // 当前min,max滑块所代表的值
    private T getSelectedMin() {
        // Converts the min thumb's fraction back to a value of type T.
        return percentToValue(minPercent);
    }


    /**
     * Sets the currently selected minimum value.
     *
     * @param value minimum value
     */
    public final void setMinValue(T value) {
        // With a zero-width range every value maps to one point, so the min thumb is pinned to the
        // start.
        if (0 == (maxRaw - minRaw)) {
            setMinPercent(0);
        } else {
            // Example: with range 0..10000, a value of 2500 becomes fraction 0.25; setMinPercent
            // then caps it at maxPercent.
            setMinPercent(valueToPercent(value));
        }
    }

    private T getSelectedMax() {
        // Converts the max thumb's fraction back to a value of type T.
        return percentToValue(maxPercent);
    }

    /**
     * Sets the currently selected maximum value.
     *
     * @param value maximum value
     */
    public final void setMaxValue(T value) {
        // With a zero-width range the max thumb is pinned to the end, mirroring setMinValue.
        if (0 == (maxRaw - minRaw)) {
            setMaxPercent(1);
        } else {
            setMaxPercent(valueToPercent(value));
        }
    }

    //主要的事件响应函数
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                pointerId = ev.getPointerId(ev.getPointerCount() - 1);
                // On ACTION_DOWN there is a single pointer, so this tracks that finger and records
                // its starting x.
                lastTouchX = ev.getX(ev.findPointerIndex(pointerId));

                float touchX = lastTouchX;
                // In single-thumb mode the min hit test uses the animated position, so the thumb
                // is grabbed where progress is drawn.
                boolean nearMin = isNearThumb(touchX, doubleThumb ? minPercent : minPercent + animOffset);
                // The max thumb is hit-tested even in single-thumb mode, but only the double-thumb
                // branch below uses the result.
                boolean nearMax = isNearThumb(touchX, maxPercent);

                pressedThumb = null;
                if (doubleThumb) {
                    if (nearMin && nearMax) {
                        // Overlapping thumbs: a touch in the right half picks MIN, because max
                        // cannot move further right there; a touch in the left half picks MAX. For
                        // example, with a width of 400, x = 300 gives 0.75, so MIN.
                        pressedThumb = touchX / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
                    } else if (nearMin) {
                        pressedThumb = Thumb.MIN;
                    } else if (nearMax) {
                        pressedThumb = Thumb.MAX;
                    }
                } else {
                    // Single-thumb mode draws only the progress thumb, so only MIN can be grabbed.
                    if (nearMin) {
                        pressedThumb = Thumb.MIN;
                    }
                }

                // Only handle thumb presses.
                if (pressedThumb == null) {
                    // A touch that misses every thumb lets the parent intercept and falls back to
                    // the default View handling.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return super.onTouchEvent(ev);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Hiding labels makes onDraw show the hint bubble above the active thumb for
                    // the whole gesture.
                    labelsVisible = false;
                    setPressed(true);
                    invalidate();
                    dragging = true;
                    disallowParentIntercept();
                    // Reports the animated progress at the moment the press starts.
                    if (listener != null)
                        listener.onStartTracking(getProgressValue());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                labelsVisible = false;
                if (pressedThumb != null) {
                    // Moving a thumb drops any animated offset, so progress snaps back to
                    // minPercent.
                    animOffset = 0;
                    // Scroll to follow the motion event
                    if (!dragging) {
                        if (Math.abs(ev.getX(ev.findPointerIndex(pointerId)) - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            dragging = true;
                            moveThumb(ev);
                            disallowParentIntercept();
                        }
                    } else {
                        moveThumb(ev);
                    }
                    // This cast, and the others to Long, mean touch handling and drawing need T to
                    // be Long, as in RangSeekBar.
                    minLabel = TimeUtil.formatTime(((Long) getSelectedMin()).longValue());
                    if (notifyOnMove)
                        if (listener != null) {
                            listener.onRangeChanged(getSelectedMin(),
                                    getSelectedMax());
                        }
                } else {
                    return super.onTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_UP:
                // On release the parent may intercept again and labels return to their plain form.
                getParent().requestDisallowInterceptTouchEvent(false);
                labelsVisible = true;
                if (pressedThumb != null) {
                    animOffset = 0;
                    // Only do anything if a thumb was pressed
                    if (dragging) {
                        // A final move at the release x, so the thumb ends exactly where the
                        // finger lifted.
                        moveThumb(ev);
                        dragging = false;
                        setPressed(false);
                    } else {
                        // This is a click event

                        // Touch up when we never crossed the touch slop thresh:
                        // should be interpreted as a button press.
                        // Depending on where the thumb was pressed, snap the thumb to the clicked value.

                        dragging = true;
                        // A tap that never crossed the slop still snaps the pressed thumb to the
                        // tapped x.
                        moveThumb(ev);
                        dragging = false;
                    }
                    // Clearing the pressed thumb sends later moves without a new press to the
                    // default handling.
                    pressedThumb = null;
                    invalidate();
                    if (listener != null) {
                        listener.onStopTracking(getProgressValue());
                    }
                } else {
                    return super.onTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                labelsVisible = true;
                if (dragging) {
                    dragging = false;
                    setPressed(false);
                }
                invalidate();
                // The view stops being focusable 300 ms after a cancel.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFocusable(false);
                    }
                }, 300);
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                labelsVisible = false;
                // Tracks the newest pointer, so further moves follow the finger that came down
                // last.
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                pointerId = ev.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                labelsVisible = true;
                // Decodes the index of the lifted pointer from the action bits.
                final int activeIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (ev.getPointerId(activeIndex) == pointerId) {
                    // If the tracked finger lifted, tracking moves to the other one: index 0
                    // lifted means track index 1, otherwise track index 0.
                    final int newPointerIndex = activeIndex == 0 ? 1 : 0;
                    lastTouchX = ev.getX(newPointerIndex);
                    pointerId = ev.getPointerId(newPointerIndex);
                }
                invalidate();
                break;

            default:
                labelsVisible = true;
                break;
        }
        // Every path that reaches here has handled the event itself, so the event is consumed.
        return true;
    }

    /**
     * 用于stop,start,reset动画的三个API
     * Animation methods
     */


    /**
     * 停止动画
     */
    public final void stopAnimation() {
        if (timer!= null){
            // Zeroing step stops onDraw from advancing, and animOffset is kept, so startAnimation
            // can resume from the paused point.
            step = 0.0;
            timer.cancel();
            timer = null;
        }
    }


    /**
     * 开始动画
     */
    public final void startAnimation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A single thumb always animates to the end of the range.
        if (!doubleThumb){
            maxPercent = 1;
            maxRaw = maxValue.doubleValue();
        }
        // Distance already played, in value units: range times animOffset.
        double gap = (maxRaw - minRaw) * animOffset;
        // Remaining duration, in value units treated as milliseconds. Example: range 0..10000 with
        // min at 0, max at 1 and animOffset 0.25 gives gap 2500 and roll 10000 - 0 - 2500 = 7500
        // ms.
        long roll = (long) ((((Long) getSelectedMax()).longValue() - ((Long) getSelectedMin()).longValue()) - gap);
        // Fraction per 200 ms tick that covers what remains. Continuing the example: 0.75 / (7500
        // / 200) = 0.75 / 37.5 = 0.02 per frame.
        step = (maxPercent - minPercent - animOffset) / (roll / 200d);
        // The timer redraws every 200 ms, and its onFinish calls onAnimationEnd.
        timer = new AnimTimer(this, roll);
        timer.start();
    }

    /**
     * 停止动画同时重置
     */
    public final void resetAnimation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Rewinds progress to minPercent without notifying the listener; step is left as it was.
        animOffset = 0;
        invalidate();
    }

    /**
     * 动画结束，停止计时并通知监听器
     */
    public final void onAnimationEnd() {
        // Called from AnimTimer.onFinish. Dropping the timer stops onDraw from advancing, while
        // animOffset keeps progress where it ended.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (listener != null)
            listener.onAnimationEnd();
        invalidate();
    }


    /**
     * 移动滚动的thumb，其中X轴的坐标由当前的pointerId指定
     *
     * @param ev MotionEvent
     */

    private void moveThumb(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(pointerId);
        // x comes from the tracked pointer, which may not be the pointer that started the gesture.
        final float x = ev.getX(pointerIndex);

        if (Thumb.MIN.equals(pressedThumb)) {
            double value = xToPercent(x);
            // Keeps min at least minGap below max. Example: max 0.6, gap 0.1, target 0.55 gives
            // 0.5.
            if (maxPercent - value < minGap) {
                value = maxPercent - minGap;
            }
            minActive = true;
            setMinPercent(value);
        } else if (Thumb.MAX.equals(pressedThumb) && doubleThumb) {
            double value = xToPercent(x);
            if (value - minPercent < minGap) {
                value = minPercent + minGap;
            }
            minActive = false;
            // Max moves only with two thumbs; in single-thumb mode a MAX press changes nothing.
            setMaxPercent(value);
        }
    }

    /**
     * Tries to make the parent View not intercept this view's touch events
     */
    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = defaultWidth;
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            // Width falls back to defaultWidth only when the spec is UNSPECIFIED.
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        final int height = minThumb.getHeight();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        // The height always comes from the rangeseekbar_height dimension, whatever the height spec
        // says.
        setMeasuredDimension(width, (int) getResources().getDimension(
                R.dimen.rangeseekbar_height));
    }

    /**
     * Get the animated progress in value units
     *
     * @return progress multiplied by the maximum raw value
     */
    public final long getProgressValue() {
        // Scales by maxRaw alone. Example: with range 0..10000 and progress 0.25, the result is
        // 2500.
        return (long) (progress * maxRaw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // A 4 px strip from padding to width - padding. Three layers are drawn on it: the full
        // track, the selected range in barColor, and the animated part in a fixed color.
        trackRect.set(padding, getHeight() - halfBarHeight - 2, getWidth() - padding, getHeight() - halfBarHeight + 2);

        // Draw the default track

        paint.setColor(trackColor);
        canvas.drawRect(trackRect, paint);
        if (doubleThumb){
            trackRect.left = percentToX(minPercent);
        }else {
            trackRect.left = percentToX(NORMALIZED_MIN);
        }
        trackRect.right = percentToX(maxPercent);
        paint.setColor(barColor);
        canvas.drawRect(trackRect, paint);

        if (doubleThumb){
            trackRect.left = percentToX(minPercent);
        }else {
            trackRect.left = percentToX(NORMALIZED_MIN);
        }
        trackRect.right = percentToX(minPercent + animOffset);

        paint.setColor(Color.rgb(0, 190, 190));

        canvas.drawRect(trackRect, paint);
        // Advances only while a timer exists. progress still holds the last frame's value, so the
        // final step can pass maxPercent once.
        if (timer != null && progress <= maxPercent)
            animOffset += step;
        progress = minPercent + animOffset;
        // With two thumbs the min label shows the selected min; with one thumb it shows the
        // animated progress.
        if (doubleThumb) {
            minLabel = TimeUtil.formatTime(((Long) getSelectedMin()).longValue());
        } else {
            minLabel = TimeUtil.formatTime(getProgressValue());
        }
        maxLabel = TimeUtil.formatTime(((Long) getSelectedMax()).longValue());

        //以下开始绘制bubble
        if (labelsVisible) {
            // Draw seek bar thumb

            updateMinLabel();

            // With labels visible, each thumb gets a plain bubble. In single-thumb mode the only
            // bubble sits at the animated progress.
            if (doubleThumb) { // 两个峰值
                drawBitmapCentered(minThumb, percentToX(minPercent), canvas);
                updateMaxLabel();
                drawBitmapCentered(maxThumb, percentToX(maxPercent), canvas);
            } else { // 单峰值
                drawBitmapCentered(minThumb, percentToX(progress), canvas);
            }

        } else {
            // While dragging, the active thumb is drawn with the hint above it
            float y = (trackRect.bottom + trackRect.top - minBubble.getHeight()) / 2.0f;
            // y centers a bubble on the track; raising it by the hint height leaves the bubble
            // part of the hint bitmap at that same spot.
            float calculatePos = y - hintBitmap.getHeight();

            if (minActive) {
                // During a drag animOffset is 0, so trackRect.right equals the min thumb's x. The
                // hint bitmap replaces minThumb until labels become visible again.
                minThumb = createHintBitmap(minLabel);
                System.gc();
                // draw min
                canvas.drawBitmap(minThumb, trackRect.right
                        - halfThumbWidth, calculatePos, paint);

                if (doubleThumb) {
                    updateMaxLabel();
                    drawBitmapCentered(maxThumb, percentToX(maxPercent), canvas);
                }
            } else {
                // A max drag exists only with two thumbs; the min thumb stays a plain bubble at
                // progress.
                if (doubleThumb) {
                    updateMinLabel();
                    drawBitmapCentered(minThumb, percentToX(progress), canvas);

                    maxThumb = createHintBitmap(maxLabel);
                    System.gc();
                    canvas.drawBitmap(maxThumb, percentToX(maxPercent) - halfThumbWidth, calculatePos, paint);
                }
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the two fractions are saved; the range, the animation and the listener are not.
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        bundle.putDouble(STATE_MIN, minPercent);
        bundle.putDouble(STATE_MAX, maxPercent);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // Accepts the Bundle that onSaveInstanceState builds.
        Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
        this.minPercent = bundle.getDouble(STATE_MIN);
        this.maxPercent = bundle.getDouble(STATE_MAX);
    }

    // 以centerX为中心，在进度条上垂直居中绘制bitmap
    private void drawBitmapCentered(Bitmap bitmap, float centerX, Canvas canvas) {
        // Centers the bitmap vertically on the track's midline. Horizontally it shifts by half the
        // bubble width, not by this bitmap's width.
        float top = trackRect.bottom + trackRect.top;
        centerX -= halfThumbWidth;
        top = (top - bitmap.getHeight()) / 2.0f;
        canvas.drawBitmap(bitmap, centerX, top, paint);
        System.gc();
    }

    private void updateMinLabel() {
        // A new label bitmap is built for every call, so each draw allocates.
        minThumb = createLabelBitmap(minLabel);
        System.gc();
    }

    private void updateMaxLabel() {
        maxThumb = createLabelBitmap(maxLabel);
        System.gc();
    }

    private Bitmap createLabelBitmap(String text) {
        // The label bubble is the bubble image with the text centered on it. Example: height 60
        // and textHeight 20 give baseline (60 + 10) / 2 + 2 = 37.
        Bitmap bitmap = Bitmap.createBitmap(minBubble.getWidth(), minBubble.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(minBubble, 0, 0, paint);
        canvas.drawText(text, bitmap.getWidth() / 2, (bitmap.getHeight() + textHeight / 2) / 2 + 2, textPaint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    private Bitmap createHintBitmap(String text) {
        // The hint image sits on top and the bubble below it, centered across hintWidth; both show
        // the same text.
        Bitmap bitmap = Bitmap.createBitmap(hintWidth, minBubble.getHeight() + hintBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(hintBitmap, 0, 0, paint);
        canvas.drawText(text, hintWidth / 2, (hintBitmap.getHeight() + textHeight / 2) / 2, hintPaint);
        canvas.drawBitmap(minBubble, (hintWidth - minBubble.getWidth()) / 2, hintBitmap.getHeight(), paint);

        canvas.drawText(text, hintWidth / 2, hintBitmap.getHeight() + (minBubble.getHeight() + textHeight / 2) / 2 + 2, textPaint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    private boolean isNearThumb(float touchX, double percent) {
        // A touch counts as a hit within halfThumbWidth pixels of the thumb center. Example: with
        // a 40 px bubble, x 110 hits a thumb at 125.
        return Math.abs(touchX - percentToX(percent)) <= halfThumbWidth;
    }


    private void setMinPercent(double percent) {
        // range check

        double crtPer = Math.min(percent, maxPercent);
        // The min thumb is capped at maxPercent first, then clamped to 0..1. Example: 1.2 with max
        // 0.8 gives 0.8.
        minPercent = Math.max(NORMALIZED_MIN, Math.min(NORMALIZED_MAX, crtPer));
        invalidate();
    }

    private void setMaxPercent(double percent) {
        // range check

        double crtPer = Math.max(percent, minPercent);
        // The max thumb is floored at minPercent first, then clamped to 0..1, so it never passes
        // below min.
        maxPercent = Math.max(NORMALIZED_MIN, Math.min(NORMALIZED_MAX, crtPer));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T percentToValue(double percent) {
        // Linear interpolation, then conversion to T. Integer types truncate: range 0..10 at 0.37
        // gives 3.7, which becomes Integer 3.
        return (T) numberType.convert(minRaw + ((maxRaw - minRaw) * percent));
    }

    private double valueToPercent(T value) {
        // A zero-width range returns 0 instead of dividing by zero. Values outside the range give
        // fractions outside 0..1, which the setters clamp.
        return 0 != (maxRaw - minRaw) ?
                (value.doubleValue() - minRaw) / (maxRaw - minRaw)
                :
                0;
    }

    private float percentToX(double percent) {
        // Example: width 400 and padding 20 put fraction 0.5 at 20 + 0.5 * 360 = 200.
        return (float) (padding + percent * (getWidth() - 2 * padding));
    }

    private double xToPercent(float x) {
        final int width = getWidth();
        // A view no wider than its padding has no track, so every x maps to 0.
        if (width <= (padding * 2)) {
            return 0;
        } else {
            // Inverse of percentToX, clamped so touches in the padding map to 0 or 1.
            return Math.min(1d, Math.max(0d, (x - padding) / ((width - padding * 2))));
        }
    }

    public final void enableDoubleThumb() {
        // Only sets the flag; the view redraws with two thumbs at its next draw.
        doubleThumb = true;
    }

    /**
     * Thumb constants (min and max)
     */
    private enum Thumb {
        MIN, MAX
    }


    /**
     * Class for reflecting number type arguments. Currently this is
     * <ul>
     *  <li>Long</li>
     *  <li>Double</li>
     *  <li>Integer</li>
     *  <li>Float</li>
     *  <li>Short</li>
     *  <li>Byte</li>
     *  <li>BigDecimal</li>
     * </ul>
     */
    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Converts a double to a Number object of the type corresponding
         * to this type.
         *
         * @param value the value to be converted
         * @return A Number of the appropriate wrapped primitive type
         */
        public final Number convert(double value) {
            switch (this) {
                case BYTE:
                    // Integer types narrow by primitive cast, so fractions truncate toward zero.
                    // BIG_DECIMAL keeps the double's exact binary value.
                    return Byte.valueOf((byte) value);
                case SHORT:
                    return Short.valueOf((short) value);
                case INTEGER:
                    return Integer.valueOf((int) value);
                case LONG:
                    return Long.valueOf((long) value);
                case FLOAT:
                    return Float.valueOf((float) value);
                case DOUBLE:
                    return Double.valueOf(value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
                default:
                    // Every constant has its own case, so this branch runs only for a constant
                    // added without one.
                    throw new InstantiationError("can't convert " + this
                            + " to a Number object");
            }

        }


        /**
         * Resolves a number's NumberType enum value. Type is determined using
         * instanceof tests; if the number is of an unrecognised type, an exception is thrown.
         *
         * @param number The number to be checked
         * @param <E>    A Number subclass
         * @return A NumberType enum value corresponding to the resolved type
         * @throws java.lang.IllegalArgumentException if the specified type is not recognised
         */
        public static <E extends Number> NumberType fromNumber(E number)
                throws IllegalArgumentException {
            // A null argument fails every instanceof test, so getClass below throws
            // NullPointerException.
            if (number instanceof Long) {
                return LONG;
            } else if (number instanceof Double) {
                return DOUBLE;
            } else if (number instanceof Integer) {
                return INTEGER;
            } else if (number instanceof Float) {
                return FLOAT;
            } else if (number instanceof Short) {
                return SHORT;
            } else if (number instanceof Byte) {
                return BYTE;
            } else if (number instanceof BigDecimal) {
                return BIG_DECIMAL;
            } else {
                // throw exception
                throw new IllegalArgumentException("Number class '"
                        + number.getClass().getName() + "' is not supported");
            }
        }
    }

    /**
     * 用于监听重要事件的几个函数（接口）
     * Listener
     */
    public interface RangeListener<T> {
        /**
         * 拉动滑块时触发该函数
         *
         * @param minValue the currently selected minimum
         * @param maxValue the currently selected maximum
         */
        void onRangeChanged(T minValue,
                            T maxValue);

        /**
         * 停止拉杆操作触发
         *
         * @param progress The end point corresponding to the native progress value.
         */
        void onStopTracking(long progress);

        /**
         * 开始拉动滑块触发
         *
         * @param progress The start point corresponding to the native progress value.
         */
        void onStartTracking(long progress);

        /**
         * 动画播放结束后，触发
         */
        void onAnimationEnd();
    }

}
