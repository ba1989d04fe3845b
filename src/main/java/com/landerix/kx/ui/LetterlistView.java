/*
 * Draws a vertical index bar of 28 labels, "*", A to Z and "#", in equal rows, and turns touches
 * on it into letter picks. dispatchTouchEvent maps the touch's y to a row and calls
 * onLetterSelected when the row changes. It stores that row as selectedIndex, so onDraw paints the
 * label highlighted over a white background while the finger is down. Release or cancel calls
 * onTouchReleased and clears the highlight.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 侧面字母索引栏，用于快速浏览列表
 */

public class LetterlistView extends View {

    //---------------------------------------------------------------------------------------------------------------
    // 成员
    //---------------------------------------------------------------------------------------------------------------
    /// 侦听器
    OnLetterChangedListener listener;

    /// 文字
    String[] letters = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    /// 索引
    int selectedIndex = -1;
    /// 画笔
    Paint paint = new Paint();
    /// 是否选择激活状态
    boolean touchActive = false;
    /// 字体大小
    private float letterTextSize;

    public LetterlistView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterlistView(Context context) {
        this(context, null);
    }

    public LetterlistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 13 density-independent units converted to pixels.
        letterTextSize = (13 * getResources().getDisplayMetrics().density);
    }

    /**
     * 绘制字母
     * @param canvas 画布
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (touchActive) {
            // The white background appears only while the bar is touched.
            canvas.drawColor(Color.parseColor("#ffffffff"));
        }
        final int height = getHeight() - (getPaddingTop() + getPaddingBottom());
        final int width = getWidth() - (getPaddingLeft() + getPaddingRight());
        // Integer division: 570 px of content gives rows of 20 px, and the 10 px left over stay
        // empty at the bottom.
        final int singleHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {
            // The paint is reset after each label, so its size, colour, typeface and antialiasing
            // are set again every time.
            paint.setTextSize(letterTextSize);
            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);

            if (i == selectedIndex) {
                paint.setColor(Color.rgb(0, 190, 190));
                paint.setFakeBoldText(true);
            } // if 结束

            // Centred in the padded width; width / 2 is integer division.
            final float xPos = width / 2 - paint.measureText(letters[i]) / 2
                    + getPaddingLeft();
            // The baseline sits at the bottom of row i: with 20 px rows, row 0 is drawn at y 20
            // plus the top padding.
            final float yPos = singleHeight * i + singleHeight + getPaddingTop();

            canvas.drawText(letters[i], xPos, yPos, paint);
            paint.reset();
        }
    }

    /**
     * 触发事件
     * @param event 事件
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();

        // 上一个索引
        final int lastIndex = selectedIndex;
        // 侦听器
        final OnLetterChangedListener listener = this.listener;
        // 本次索引位置
        final int currIndex = (int)(y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;

                // A letter is reported and highlighted only when the row changes and a listener is
                // set; without a listener, selectedIndex never moves.
                if (lastIndex != currIndex && listener != null) {
                    if (currIndex >= 0 && currIndex < letters.length) {
                        listener.onLetterSelected(letters[currIndex]);
                        selectedIndex = currIndex;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastIndex != currIndex && listener != null) {
                    if (currIndex >= 0 && currIndex < letters.length) {
                        listener.onLetterSelected(letters[currIndex]);
                        selectedIndex = currIndex;
                        invalidate();
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                touchActive = false;

                // A row change at release is still reported but not highlighted, since the
                // selection is cleared right after.
                if (lastIndex != currIndex && listener != null) {
                    if (currIndex >= 0 && currIndex < letters.length) {
                        listener.onLetterSelected(letters[currIndex]);
                    }
                }

                if (listener != null) {
                    listener.onTouchReleased();
                }
                selectedIndex = -1;
                invalidate();

                break;

            case MotionEvent.ACTION_CANCEL:
                touchActive = false;
                if (listener != null) {
                    listener.onTouchReleased();
                }
                selectedIndex = -1;
                invalidate();
                break;

            default:
                break;
        }
        // Every event is consumed here without calling super, so the onTouchEvent override below
        // is not reached through normal dispatch.
        return true;
    }

    /**
     * 触发事件
     * @param event 事件
     * @return
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 字母变化侦听器。
     */
    public interface OnLetterChangedListener {

        /**
         * 选择了字母
         * @param letter 字母
         */
        void onLetterSelected(final String letter);

        /**
         * 释放触摸
         */
        void onTouchReleased();
    }

    public final void setOnLetterChangedListener(final  OnLetterChangedListener listener) {
        this.listener = listener;
    }
}
