/*
 * Lets the user pick a sub-range of a value span, plus a current position, by dragging thumbs on a
 * horizontal track. The range bounds and the current position are held as fractions from 0 to 1.
 * positionToX maps those fractions to pixels inside an edge inset, and positionToValue maps them
 * to long values between rangeMin and rangeMax. onTouchEvent chooses a thumb on ACTION_DOWN, moves
 * it through setMinPosition, setMaxPosition or setCurrentPosition on ACTION_MOVE, and reports all
 * three values to the RangeListener on ACTION_UP or ACTION_CANCEL; every position setter refreshes
 * the formatted labels through updateLabels. onDraw paints an optional track bitmap from a
 * TrackBitmapProvider, shades the track, then draws the range nine-patch across the selection and,
 * if enabled, the progress thumb, using selectedRect, which only onSizeChanged creates.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.landerix.kx.R;
import com.rd.dialog.AppUtils;
import com.rd.dialog.TimeUtil;

// 自定义范围和当前值选择控件

public class ExtRangeSeekBar extends ImageView {

    //---------------------------------------------------------------------------------------------------------------
    // 定义
    //---------------------------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------------------------
    // 事件侦听器
    //---------------------------------------------------------------------------------------------------------------
    /// <summary>
    /// 范围选择控件侦听器
    /// </summary>
    public interface RangeListener
        {
        /// <summary>
        /// 值发生了改变
        /// </summary>
        void onValuesChanged(long min, long max, long cur);
        /// <summary>
        /// 正在追踪值时
        /// </summary>
        void onTrackingValue(long pos);
        /// <summary>
        /// 指示块触发事件
        /// </summary>
        /// <param name="thumb">指示块，1 - 范围左指示块；2 - 范围右指示块；3 - 当前指示块</param>
        boolean onThumbTouch(final int thumb);
        }

    /**
     * Receives the values on release and, after enableNotify, while dragging. Its onThumbTouch can
     * refuse a press by returning false, which leaves no thumb selected.
     */
    private RangeListener listener;


    //---------------------------------------------------------------------------------------------------------------
    // 成员
    //---------------------------------------------------------------------------------------------------------------
    /// 当前位置
    private double currentPos = 0.0;
    /// 最大位置
    private double maxPos = 1.0;
    /// 最小位置
    private double minPos = 0.0;
    /// 拖动范围的追踪提示
    private boolean notifyWhileDragging = false;
    /// 画笔
    private final Paint paint = new Paint();
    /// 选择的块
    private int pressedThumb = 0;
    /// 选择双块还是单块
    private boolean dualThumb = true;
    /// 显示当前播放位置块
    private boolean showProgressThumb = false;
    /// 最大跨度
    private int maxSpan = 0;
    /// 最大跨度
    private double maxSpanRatio = 0.0;
    /// 区域值
    private long rangeMin = 0;
    /// 区域值
    private long rangeMax = 1;

    /// 当前值文本
    private String curText;
    /// 最小值文本
    private String minText;
    /// 最大值文本
    private String maxText;
    /// 总范围值文本
    private String rangeText;
    /// 区域位置
    private RectF selectedRect;
    /// 最小尺寸
    private double minGap;

    /**
     * Supplies the track background lazily: onDraw asks it for a bitmap only while trackBitmap is
     * null. setBitmapProvider hands it a reference back to this view.
     */
    private TrackBitmapProvider bitmapProvider;

    /**
     * Cached track background, drawn at x = edgeInset and y = 4. Setting it to null through
     * setTrackBitmap makes the next draw ask the provider again.
     */
    private Bitmap trackBitmap;

    //---------------------------------------------------------------------------------------------------------------
    // 图片成员
    //---------------------------------------------------------------------------------------------------------------
    /// 资源：进度指示块
    private final Bitmap progressThumb;
    /// 资源：左或右指示块
    private final Bitmap rangeThumb;
    /// 资源：左或右指示块非激活状态
    private final Bitmap rangeThumbInactive;

    /// 最大高度
    private final float thumbAreaHeight;
    /// 最大宽度
    private final float thumbWidth;
    /// 指示块半径
    private final float thumbRadius;
    /// 边距宽度
    private final float edgeInset;

    /// 进度指示块尺寸
    private final float progressThumbWidth;
    /// 进度指示块尺寸
    private final float progressThumbHeight;
    /// 进度指示块尺寸
    private final float progressThumbOffset;

    /// 范围指示NinePatch块
    private NinePatch rangeThumbPatch;
    /// 进度指示NinePatch块
    private NinePatch progressThumbPatch;

    /**
     * 范围选择控件构造函数
     *
     * @param context
     * @param attrs
     * @throws IllegalArgumentException
     */
    public ExtRangeSeekBar(Context context, AttributeSet attrs) throws IllegalArgumentException
    {
        super(context, attrs);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Allocated once and reused in onDraw for each shaded segment, so drawing creates no
        // rectangles.
        trackRect = new RectF();

        //{{{ 如果不是设计模式
        if (isInEditMode() == false)
        {
            //{{{ 创建画笔
            paint.setAntiAlias(true);
            // 11 multiplied by the density that AppUtils.getDensity() returns, so the text size
            // scales with the screen.
            paint.setTextSize(11 * AppUtils.getDensity());
            //}}}

            //{{{ 加载图片资源
            progressThumb = BitmapFactory.decodeResource(getResources(), R.drawable.btn_progress_thumb);
            rangeThumb = BitmapFactory.decodeResource(getResources(), R.drawable.btn_range_thumb);
            rangeThumbInactive = BitmapFactory.decodeResource(getResources(), R.drawable.btn_range_thumb_us);
            //}}}

            //{{{ 获取尺寸
            thumbAreaHeight = Math.max(rangeThumb.getHeight(), rangeThumbInactive.getHeight());
            // Width and height both take the larger of the active and inactive bitmaps, so the hit
            // area and the insets fit either image.
            thumbWidth = Math.max(rangeThumb.getWidth(), rangeThumbInactive.getWidth());

            // Half the thumb width serves both as the horizontal hit tolerance and as the edge
            // inset. For a 40 px wide thumb both are 20, so position 0 sits 20 px from the left
            // edge and that thumb is drawn whole.
            thumbRadius = thumbWidth / 2.0f;
            // 边距宽度以确保页面周围的值正确滚动
            edgeInset = thumbRadius;

            // The progress thumb is drawn 1.5 times as wide as its bitmap; the nine-patch
            // stretches to fill that width.
            progressThumbWidth = progressThumb.getWidth() * 1.5f;
            progressThumbHeight = progressThumb.getHeight();

            // 居中进度指示块
            progressThumbOffset = (thumbWidth - progressThumbWidth) / 2.0f;

            //=== 范围指示块
            rangeThumbPatch = new NinePatch(rangeThumb, rangeThumb.getNinePatchChunk(), null);

            //=== 进度指示块
            progressThumbPatch = new NinePatch(progressThumb, progressThumb.getNinePatchChunk(), null);
            //}}}
        }
        //}}}
        //{{{ 否则，设计模式
        else
        {
            // In edit mode no resources are decoded, but every final field must still be assigned
            // once, so all are nulled or zeroed. onDraw returns before touching the null patches,
            // and onMeasure falls back to a height of 50.
            progressThumb = null;
            rangeThumb = null;
            rangeThumbPatch = null;
            rangeThumbInactive = null;
            progressThumbPatch = null;

            thumbAreaHeight = 0.0f;
            thumbWidth = 0.0f;
            thumbRadius = 0.0f;
            // 边距宽度以确保页面周围的值正确滚动
            edgeInset = 0.0f;

            // 居中进度指示块
            progressThumbOffset = 0.0f;
            progressThumbHeight = 0.0f;
            progressThumbWidth = 0.0f;
        }
        //}}}
    }

    //---------------------------------------------------------------------------------------------------------------
    // 私有方法
    //---------------------------------------------------------------------------------------------------------------

    /// <summary>
    /// 获取当前播放值（毫秒）
    /// </summary>
    /// <returns></returns>
    private long getCurrentValue()
    {
        return positionToValue(currentPos);
    }

    /// <summary>
    /// 获取最大播放值（毫秒）
    /// </summary>
    /// <returns></returns>
    public final long getMaxValue()
    {
        // Converts maxPos into a value: with rangeMin 0, rangeMax 60000 and maxPos 0.5 the result
        // is 30000.
        return positionToValue(maxPos);
    }

    /// <summary>
    /// 获取最小播放值（毫秒）
    /// </summary>
    /// <returns></returns>
    public final long getMinValue()
    {
        return positionToValue(minPos);
    }

    /// <summary>
    /// 是否触摸到指示块
    /// </summary>
    /// <param name="x">x位置</param>
    /// <param name="y">y位置</param>
    /// <param name="coord">当前块的位置</param>
    /// <returns>是否有效</returns>
    private boolean isTouchingThumb(float x, float y, double coord)
    {
        // A touch counts horizontally if it lies within thumbRadius of the thumb centre computed
        // by positionToX.
        boolean touchOk = Math.abs(x - positionToX(coord)) <= thumbRadius;

        // Vertically, only y below thumbAreaHeight counts; there is no lower bound on y.
        boolean touchY = (y < thumbAreaHeight);

        return touchOk && touchY;
    }

    /// <summary>
    /// 从位置获取x位置
    /// </summary>
    /// <param name="position"></param>
    /// <returns></returns>
    private float positionToX(double position)
    {
        // Linear map from 0..1 into the track between the insets: with width 400 and inset 20,
        // position 0.5 gives 20 + 360 × 0.5 = 200.
        return (float)(edgeInset + (getWidth() - 2.0f * edgeInset) * position);
    }

    /// <summary>
    /// 从x位置获取播放位置
    /// </summary>
    /// <param name="x"></param>
    /// <returns></returns>
    private double xToPosition(float x)
    {
        // Inverse of positionToX, clamped to 0..1: with width 400 and inset 20, x = 110 gives (110
        // − 20) / 360 = 0.25 and x = 5 gives 0. When the view is no wider than both insets
        // together, the method returns 0 instead of dividing by zero or by a negative width.
        int width = getWidth();
        return width <= edgeInset * 2.0f ? 0.0 :
                Math.min(1.0, Math.max(0.0, (x - edgeInset) / (width - edgeInset * 2.0f)));
    }

    /// <summary>
    /// 从位置转换为时间值（毫秒）
    /// </summary>
    /// <param name="position">位置</param>
    /// <returns>时间值（毫秒）</returns>
    private long positionToValue(double position)
    {
        // The cast truncates toward zero, so position 0.3333 of a 0..1000 range yields 333.
        return (long)(rangeMin + (rangeMax - rangeMin) * position);
    }

    /// <summary>
    /// 设置追踪栏位图
    /// </summary>
    /// <param name="bitmap">位图</param>
    public final void setTrackBitmap(final Bitmap bitmap)
    {
        // Only replaces the cached bitmap; no redraw is requested here.
        trackBitmap = bitmap;
    }

    private RectF trackRect;

    /// <summary>
    /// 在控件上绘制当前状态信息
    /// </summary>
    /// <param name="canvas">画布</param>
    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        // Edit mode has no bitmaps and no nine-patches, so nothing beyond the base image is drawn.
        if (isInEditMode()) {
            return;
        }

        // The selection spans from half an inset left of the min thumb centre to half an inset
        // right of the max thumb centre; these edges bound the shaded areas below.
        selectedRect.left = positionToX(minPos) - edgeInset / 2;
        selectedRect.right = positionToX(maxPos) + edgeInset / 2;

        //{{{ 绘制背景
        if (bitmapProvider != null) {
            if (trackBitmap == null) {
                // The bitmap is requested as wide as the track between the insets and 8 px shorter
                // than the view, matching the 4 px top offset used when it is drawn and when the
                // track is shaded.
                trackBitmap = bitmapProvider.createTrackBitmap((int)(getWidth() - edgeInset * 2.0f), getHeight() - 8);
            } // if 结束
            if (trackBitmap != null) {
                if (!trackBitmap.isRecycled() && trackBitmap != null) {
                    canvas.drawBitmap(trackBitmap, edgeInset, 4.0f, paint);
                } // if 结束

                // Shading uses a dark fill at alpha 0x7f, about half opacity, over the track
                // bitmap.
                paint.setColor(0xff444444);
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(0x7f);
                // With two thumbs, the parts outside the selection are shaded, left of
                // selectedRect.left and right of selectedRect.right. With one thumb, the selection
                // itself is shaded.
                if (dualThumb) {
                    trackRect.top = 4.0f;
                    trackRect.bottom = getHeight() - 4;
                    trackRect.left = edgeInset;
                    trackRect.right = selectedRect.left;
                    canvas.drawRoundRect(trackRect, 1.0f, 1.0f, paint);

                    trackRect.left = selectedRect.right;
                    trackRect.right = getWidth() - edgeInset;
                    canvas.drawRoundRect(trackRect, 1.0f, 1.0f, paint);
                } else {
                    canvas.drawRoundRect(selectedRect, 1.0f, 1.0f, paint);
                } // if ... else 结束

                // The paint is shared with later drawing, so its alpha is put back to opaque.
                paint.setAlpha(0xff);
            } // if 结束
        } // if 结束
        //}}}

        selectedRect.left = positionToX(minPos) - edgeInset / 2.0f;
        selectedRect.right = positionToX(maxPos) + edgeInset / 2.0f;

        // The range nine-patch is stretched across the selection, from y 0 to thumbAreaHeight as
        // set in onSizeChanged.
        rangeThumbPatch.draw(canvas, selectedRect);

        if (showProgressThumb)
        {
            // progressThumbOffset equals (thumbWidth − progressThumbWidth) / 2 and edgeInset
            // equals thumbWidth / 2, so the left edge works out to the position's x minus half the
            // progress width, which centres the thumb. With thumbWidth 40 and a progress width of
            // 12, the left edge is x − 6.
            selectedRect.left = positionToX(currentPos) + progressThumbOffset - edgeInset;
            selectedRect.right = selectedRect.left + progressThumbWidth;

            progressThumbPatch.draw(canvas, selectedRect);
        } // if 结束
    }

    /**
     * 大小改变处理
     * @param w 宽度
     * @param h 高度
     * @param oldw 旧宽度
     * @param oldh 旧高度
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, int oldh) {
        // Rebuilt on each size change. onDraw overwrites its left and right, so only its vertical
        // extent from 0 to thumbAreaHeight carries over.
        selectedRect = new RectF(edgeInset, 0.0f, getWidth() - edgeInset, thumbAreaHeight);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 测量
     * @param widthMeasureSpec 宽度标准
     * @param heightMeasureSpec 长度标准
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Width is 200 when unconstrained; otherwise it is the spec's size, for both EXACTLY and
        // AT_MOST.
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec))
        {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } // if 结束

        // Height is the thumb area height, or 50 in edit mode where rangeThumb is null, capped by
        // any constrained spec size.
        int height = 50;
        if (rangeThumb != null)
        {
            height = (int)thumbAreaHeight;
        } // if 结束

        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec))
        {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        } // if 结束

        // minGap is the smallest fraction allowed between the two thumbs. xToPosition subtracts
        // the inset, so with thumbWidth 40 and width 400 it is (32 − 20) / 360 ≈ 0.033.
        // xToPosition reads getWidth(), the width from the last layout; that is 0 before the first
        // layout and then gives minGap 0.
        minGap = xToPosition(thumbWidth * 0.8f);

        setMeasuredDimension(width, height);
    }

    /**
     * 恢复状态
     * @param state 状态数据
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The state must be the Bundle built by onSaveInstanceState, and the keys "SUPER", "MIN",
        // "MAX" and "CUR" have to match between the two methods.
        Bundle bundle = (Bundle)state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));

        // Only the three positions come back; the range, the span limit and the labels are not
        // restored here.
        minPos = bundle.getDouble("MIN");
        maxPos = bundle.getDouble("MAX");
        currentPos = bundle.getDouble("CUR");
    }

    /**
     * 保存状态
     * @return 保存的状态数据
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        // The base View state is nested under "SUPER" so that onRestoreInstanceState can hand it
        // back to the superclass.
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", minPos);
        bundle.putDouble("CUR", currentPos);
        bundle.putDouble("MAX", maxPos);

        return bundle;
    }

    /**
     * 触摸事件消耗
     * @param event 事件
     * @return 是否消耗事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //{{{
        switch (event.getAction())
        {
            //{{{ ACTION_DOWN
            case MotionEvent.ACTION_DOWN:
            {
                float x = event.getX(), y = event.getY();
                boolean minSel = isTouchingThumb(x, y, minPos);
                boolean maxSel = isTouchingThumb(x, y, maxPos);
                // In dual mode, the track counts as touched strictly between the two thumbs, clear
                // of their radius. In single mode, only a touch outside both thumbs counts.
                boolean selTrack = dualThumb ? (x > positionToX(minPos) + thumbRadius) &&
                (x < positionToX(maxPos) - thumbRadius) : x < positionToX(minPos) - thumbRadius ||
                x > positionToX(maxPos) + thumbRadius;

                // The progress thumb's vertical band is centred in the thumb area, running from
                // thumb_y to thumb_y + progressThumbHeight.
                float thumb_y = (thumbAreaHeight - progressThumbHeight) / 2.0f;
                boolean touchY = (y > thumb_y && y < thumb_y + progressThumbHeight);
                boolean touchProgressThumb = selTrack && touchY;

                if (minSel && maxSel)
                {
                    // When both thumbs are hit, a touch in the right half of the view selects
                    // thumb 1 (min) and a touch in the left half selects thumb 2 (max). At width
                    // 400, x = 300 gives 0.75 and picks thumb 1.
                    pressedThumb = (x / getWidth()) > 0.5f ? 1 : 2;
                }
                else if (minSel)
                {
                    pressedThumb = 1;
                }
                else if (maxSel)
                {
                    pressedThumb = 2;
                }
                else if (touchProgressThumb)
                {
                    pressedThumb = 3;
                }
                else
                {
                    pressedThumb = 0;
                } // if ... else 结束

                if (pressedThumb != 0)
                {
                    // The listener may refuse the press. The thumb codes are 1 for min, 2 for max
                    // and 3 for progress.
                    if (listener != null && !listener.onThumbTouch(pressedThumb))
                    {
                        // 如果弹回，不触发事件
                        pressedThumb = 0;
                    } // if 结束
                } // if 结束

                invalidate();

                break;
            } // case MotionEvent.ACTION_DOWN 结束
            //}}}

            //{{{ ACTION_CANCEL
            //{{{ ACTION_UP
            // nobreak
            case MotionEvent.ACTION_CANCEL:
            // Cancel falls through to up: the press is cleared and all three values are reported,
            // even if no thumb was pressed.
            case MotionEvent.ACTION_UP:
            //}}}
            {
                pressedThumb = 0;
                invalidate();

                // 改变值侦听器
                if (listener != null)
                {
                    listener.onValuesChanged(getMinValue(), getMaxValue(), getCurrentValue());
                }

                break;
            }
            //}}}

            //{{{ ACTION_MOVE
            case MotionEvent.ACTION_MOVE:
            {
                if (pressedThumb != 0)
                {
                    double coord;
                    if (1 == pressedThumb)
                    {
                        // Dragging the min thumb keeps it at least minGap below maxPos: with
                        // maxPos 0.6 and minGap 0.05, a finger at 0.58 places it at 0.55.
                        coord = xToPosition(event.getX());

                        if (maxPos - coord < minGap)
                        {
                            coord = maxPos - minGap;
                        }

                        setMinPosition(coord);
                        if (dualThumb)
                        {
                            // In dual mode, the current position follows the dragged thumb and is
                            // clamped into the new range by setCurrentPosition.
                            setCurrentPosition(coord);
                        } // if 结束
                    } // if 结束
                    else if (2 == pressedThumb)
                    {
                        coord = xToPosition(event.getX());

                        // The max thumb is kept at least minGap above minPos, mirroring the min
                        // case.
                        if (coord - minPos < minGap)
                        {
                            coord = minPos + minGap;
                        }

                        setMaxPosition(coord);
                        if (dualThumb)
                        {
                            setCurrentPosition(coord);
                        } // if 结束
                    } // if 结束
                    else if (3 == pressedThumb && showProgressThumb)
                    {
                        // The progress thumb moves only while it is shown.
                        coord = xToPosition(event.getX());
                        setCurrentPosition(coord);
                    } // if 结束
                    invalidate();

                    //{{{ 如果设置，在拖动停靠时通知侦听器
                    if (notifyWhileDragging && listener != null)
                    {
                        long val;
                        switch (pressedThumb)
                        {
                            case 1:
                            {
                                val = getMinValue();
                                break;
                            } // case 1 结束
                            case 2:
                            {
                                val = getMaxValue();
                                break;
                            } // case 2 结束
                            case 3:
                            {
                                val = getCurrentValue();
                                break;
                            } // case 3 结束
                            default:
                            {
                                return true;
                            } // default 结束
                        } // switch 结束

                        // Reports the value of the thumb being dragged, once per move event.
                        listener.onTrackingValue(val);
                    } // if 结束
                    //}}}
                } // if 结束

                break;
            }
            //}}}
        }
        //}}}

        return true;
    }

    //---------------------------------------------------------------------------------------------------------------
    // 公共方法
    //---------------------------------------------------------------------------------------------------------------
    /**
     * 在播放停靠期间设置新追踪值
     * @param curPos 当前位置
     * @return 是否有效
     */
    public final boolean setProgress(final long curPos) {
        // An empty range (rangeMin equal to rangeMax) puts the current position at 0 instead of
        // dividing by zero. The result is whatever setCurrentPosition returns.
        boolean ok = (0L == rangeMax - rangeMin ? setCurrentPosition(0.0) : setCurrentPosition(valueToPosition(curPos)));
        invalidate();
        return ok;
    }

    /**
     * 从值转换为位置
     * @param curPos 当前的值
     * @return 转换为位置的当前值
     */
    private double valueToPosition(final float curPos) {
        // The parameter is a float, so the division runs in float. The result is not clamped:
        // 15000 in a 0..60000 range gives 0.25, and 90000 gives 1.5.
        return (0L == rangeMax - rangeMin ? 0.0 : (curPos - rangeMin) / (rangeMax - rangeMin));
    }

    /**
     * 设置新当前位置
     * @param position 当前位置
     * @return 是否通过有效位置
     */
    private boolean setCurrentPosition(double position)
    {
        boolean ok;
        if (dualThumb)
        {
            // With two thumbs, the current position is clamped into [minPos, maxPos] and the
            // result is false.
            currentPos = Math.max(minPos, Math.min(position, maxPos));
            ok = false;
        }
        else if (position > minPos)
        {
            // With one thumb, a position above minPos is placed in [maxPos, 1], and the result
            // tells whether the current position was below maxPos before the change.
            ok = currentPos < maxPos;
            currentPos = Math.max(maxPos, Math.min(position, 1.0));
        }
        else
        {
            // Otherwise the position is placed in [0, minPos], and the result tells whether it was
            // above minPos before.
            ok = currentPos > minPos;
            currentPos = Math.min(minPos, Math.max(position, 0.0));
        } // if 结束

        updateLabels();

        return ok;
    }

    /**
     * 设置最大播放位置
     * @param position 播放位置
     */
    private void setMaxPosition(double position)
    {
        // The new max is first kept at or above minPos and within 0..1. Then, if a span limit is
        // set, minPos is pulled up so the span does not exceed it: with ratio 0.2, minPos 0.1 and
        // a new max of 0.5, minPos becomes 0.3.
        maxPos = Math.max(0.0, Math.min(1.0, Math.max(position, minPos)));

        if (maxSpanRatio > 0.0)
        {
            double span = maxPos - minPos;
            minPos = Math.max(0.0, Math.min(1.0, Math.min(maxPos - Math.min(span, maxSpanRatio), maxPos)));
        } // if 结束

        updateLabels();
    }

    /**
     * 设置最小播放位置
     * @param position 播放位置
     */
    private void setMinPosition(final double position)
    {
        // The new min is kept at or below maxPos and within 0..1. Under a span limit, maxPos is
        // pulled down: with ratio 0.2, maxPos 0.9 and a new min of 0.3, maxPos becomes 0.5.
        minPos = Math.max(0.0, Math.min(1.0, Math.min(position, maxPos)));

        if (maxSpanRatio > 0.0)
        {
            double span = maxPos - minPos;
            maxPos = Math.max(0.0, Math.min(1.0, Math.max(Math.min(span, maxSpanRatio) + minPos, minPos)));
        } // if 结束

        updateLabels();
    }

    //{{{ Sets notify while dragging & setListener
    /**
     * 开启拖动范围追踪通知
     */
    public final void enableNotify() {
        notifyWhileDragging = true;
    }

    /**
     * 设置侦听器
     * @param listener 侦听器
     */
    public final void setListener(final RangeListener listener) {
        this.listener = listener;
    }
    //}}}

    /**
     * 设置图片提供程序
     * @param provider 图片提供程序
     */
    public final void setBitmapProvider(TrackBitmapProvider provider) {
        bitmapProvider = provider;
        if (bitmapProvider != null) {
            // The provider receives this view. An already cached trackBitmap is kept and drawn
            // until it is replaced or cleared.
            bitmapProvider.attachSeekBar(this);
        } // if 结束
    }

    /**
     * 设置范围值及之前设置的最大值的时间值（毫秒单位）
     * @param ms 时间值（毫秒单位）
     */
    public final void setRange(final long ms) {
        // Resets rangeMin to 0 and sets rangeMax; nothing happens if the range is already 0..ms.
        // When a span limit exists, its ratio is recomputed for the new range and reapplied by
        // calling setMinPosition with the current min; for example, a 12000 span in a 60000 range
        // gives a ratio of 0.2.
        if (rangeMin != 0 || rangeMax != ms) {
            rangeMin = 0;
            rangeMax = ms;
            rangeText = TimeUtil.formatTime(rangeMax - rangeMin);
            if (maxSpan > 0) {
                maxSpanRatio = valueToPosition(maxSpan);
                setMinPosition(minPos);
                invalidate();
            }

            updateLabels();
        }
    }

    /**
     * 设置最大播放值
     * @param curPos 当前播放值
     */
    public final void setMaxValue(final long curPos) {
        // An empty range puts the max thumb at the end of the track. Otherwise the value is
        // converted to a fraction and clamped by setMaxPosition.
        if (0L == rangeMax - rangeMin) {
            setMaxPosition(1.0);
        } else {
            setMaxPosition(valueToPosition(curPos));
        }
        invalidate();
    }

    /**
     * 重置最小位置
     */
    public final void resetMinPosition() {
        if (0L == rangeMax - rangeMin) {
            setMinPosition(0.0);
        } else {
            // rangeMin is only ever 0 in this class, so valueToPosition(0) resolves to position 0
            // and the min thumb goes to the start.
            setMinPosition(valueToPosition(0.0f));
        }
        invalidate();
    }

    /**
     * 获取播放文本
     * @return 播放文本
     */
    public final String getRangeText() {
        // Null until updateLabels has run once, which happens on the first position change or on
        // setRange with a new range.
        return minText == null || maxText == null ? null : String.format("%s - %s", minText, maxText);
    }

    /**
     * 更新标签
     */
    private void updateLabels() {
        // The labels follow the positions through TimeUtil.formatTime, so they are refreshed after
        // every position change.
        minText = TimeUtil.formatTime(getMinValue());
        maxText = TimeUtil.formatTime(getMaxValue());
        curText = TimeUtil.formatTime(getCurrentValue());
    }

    /**
     * 是否双块
     * @return 是否双块
     */
    public final boolean isDualThumb() {
        return dualThumb;
    }

    /**
     * 设置显示进度指示块
     * @param show 是否显示
     */
    public final void setShowProgressThumb(final boolean show) {
        // Takes effect on the next draw and the next touch, since both check showProgressThumb.
        showProgressThumb = show;
        invalidate();
    }

    /**
     * 设置默认的播放跨度
     */
    public final void setDefaultSpan() {
        // Sets the span limit to 12000 value units and derives its ratio from the current range.
        // While the range is still the initial 0..1, the ratio is 12000 and limits nothing; a
        // later setRange recomputes it.
        if (maxSpan != 12 * 1000) {
            maxSpan = 12 * 1000;
            if (maxSpan > 0) {
                maxSpanRatio = valueToPosition(maxSpan);
                setMinPosition(minPos);
            } // if 结束

            invalidate();
        } // if 结束
    }
}
