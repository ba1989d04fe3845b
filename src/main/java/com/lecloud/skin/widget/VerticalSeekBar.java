/*
 * Vertical seek bar built on AbsSeekBar. Measurement and size are computed with width and height
 * swapped, and the stock horizontal drawing is rotated so its start sits at the bottom. Touches
 * are mapped from the Y position, measured upward. AbsSeekBar keeps the thumb, touch offset and
 * seekable flag private, so the class reads them and calls attemptClaimDrag and ProgressBar's
 * setProgress(int, boolean) by reflection, printing and skipping any failure. Progress and drag
 * events go to one VerticalSeekBarListener.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VerticalSeekBar extends AbsSeekBar {
  
    private VerticalSeekBarListener listener;
  
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);  
    }  
  
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
  
    //设置拖动监听
    public void setListener(VerticalSeekBarListener listener) {  
        this.listener = listener;  
    }  
  
    //开始拖动时  
    void notifyStartDrag() {           
        if (listener != null) {  
            listener.onStopTrackingTouch(this);
        }  
    }  
  
    //结束拖动时  
    void notifyStopDrag() {  
        if (listener != null) {  
            listener.onStartTrackingTouch(this);
        }          
    }  
  
    //Thumb位置更新方法  
    void updateThumbPosition(float scale, boolean fromUser) {              
        Drawable mThumb = null;
        try {
            // If this reflective read fails, mThumb stays null; positionThumb then catches the
            // exception and the thumb stays put, yet the listener is still notified.
            Class<?> superClass = getClass().getSuperclass();
            Field field = superClass.getDeclaredField("mThumb");
            field.setAccessible(true);
            mThumb = (Drawable) field.get(this);  
        } catch (Exception e) {
            e.printStackTrace();
        }
        positionThumb(getWidth(), mThumb, scale, Integer.MIN_VALUE);
        invalidate();  
        if (listener != null) {  
            listener.onProgressChanged(this, getProgress(), fromUser);
        }     
    }  
      
    private void positionThumb(int w,Drawable mThumb, float scale, int offset) {
        try {
            final int paddingLeft = getPaddingTop();  
            final int paddingRight = getPaddingBottom();  
            final int contentHeight = getHeight() - paddingLeft - paddingRight;  
            final int thumbWidth = mThumb.getIntrinsicWidth();  
            final int thumbHeight = mThumb.getIntrinsicHeight();  
            // Example: height 300, padding 10 and 10, thumb 20 wide and thumb offset 0, with scale
            // 0.5, gives 0.5 × 260 = 130, so the thumb spans 130 to 150.
            float thumbPos = scale * (contentHeight - thumbWidth + (2 * getThumbOffset()));  
            final int top;  
            final int bottom;  
            if (offset == Integer.MIN_VALUE) {  
                final Rect oldBounds = mThumb.getBounds();  
                top = oldBounds.top;  
                bottom = oldBounds.bottom;  
            } else {  
                top = offset;  
                bottom = offset + thumbHeight;  
            }  
        mThumb.setBounds((int)thumbPos, top, (int)thumbPos + thumbWidth, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重写AbsSeekBar的onMeasure方法，主要是实现横向测量  
    @Override  
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // Super is given the height spec as the width and vice versa, and the result is swapped
        // back, so a horizontal measure of 400 by 40 is reported as 40 by 400.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);  
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());          
    }  
      
    @Override  
    protected void onDraw(Canvas c) {  
        // After rotating by -90 and shifting by -height, a point at x along the track lands at y =
        // height - x, so progress 0 draws at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);          
        super.onDraw(c);
    }  
      
    //交换宽高  
    @Override  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        // AbsSeekBar lays out its track from the width it is given, so passing h as the width lets
        // the track run the full height.
        super.onSizeChanged(h, w, oldw, oldh);          
    }  
  
    @Override  
    public boolean onTouchEvent(MotionEvent event) {
        boolean isUserSeekable = true;
        try {
            Class<?> superClass = getClass().getSuperclass();
            Field field = superClass.getDeclaredField("mIsUserSeekable");
            field.setAccessible(true);
            isUserSeekable = field.getBoolean(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mIsUserSeekable defaults to true when it cannot be read; when seeking is not allowed or
        // the view is disabled, the event is left for others.
        if (isUserSeekable && isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    notifyStartDrag();
                    handleTouch(event);
                    break;
    
                case MotionEvent.ACTION_MOVE:
                    handleTouch(event);
                    try {
                        Class<?> superClass = getClass().getSuperclass();
                        // AbsSeekBar's attemptClaimDrag asks the parent not to intercept, so a
                        // scrolling container does not take over the drag.
                        Method attemptClaimDrag = superClass.getDeclaredMethod("attemptClaimDrag");
                        attemptClaimDrag.setAccessible(true);
                        attemptClaimDrag.invoke(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
    
                case MotionEvent.ACTION_UP:
                    handleTouch(event);
                    notifyStopDrag();
                    setPressed(false);
                    invalidate();
                    break;
    
                case MotionEvent.ACTION_CANCEL:
                    notifyStopDrag();
                    setPressed(false);
                    invalidate();
                    break;
    
                default:
                    break;
            }
            return true;
        }
        return false;
    }  
      
    /** 
     * 根据触摸更新数值  根据Y轴触摸的位置算百分比
     * @param event 
     */  
    protected void handleTouch(MotionEvent event) {
        float progress = 0;
        float touchOffset = 0;
        int height = getHeight();  
        //滚动条的有效高度=用控件的高度减去左右内边剧  
        final int available = height - getPaddingLeft() - getPaddingRight();  
        //注意触摸位置的Y值是从上到下是增长的，且Y轴是反向的0->-height  
        int y = (int)(height - event.getY());
        // Touches beyond either padded end clamp to 0 or 1, and only touches inside that range add
        // mTouchProgressOffset.
        if (y < getPaddingLeft()) {  
            progress = 0;  
        } else if (y > height - getPaddingRight()) {  
            progress = 1;  
        } else {  
            progress = (float) (y - getPaddingLeft()) / (float) available;
            try {
                Class<?> superClass = getClass().getSuperclass();
                Field field = superClass.getDeclaredField("mTouchProgressOffset");
                field.setAccessible(true);
                touchOffset = field.getFloat(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        float progressValue = progress * getMax() + touchOffset;
        try {
            // Two levels up is ProgressBar, whose declared setProgress(int, boolean) is called
            // with true; the float is truncated, so 75.9 becomes 75.
            Class<?> superSuperClass = getClass().getSuperclass().getSuperclass();
            Method setProgress = superSuperClass.getDeclaredMethod("setProgress", Integer.TYPE, Boolean.TYPE);
            setProgress.setAccessible(true);
            setProgress.invoke(this, (int) progressValue, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateThumbPosition(progress, true);
    }  
}
