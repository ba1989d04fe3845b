/*
 * Gallery whose fling moves one item per gesture. Instead of scrolling by velocity, it sends a
 * left or right d-pad key depending on direction.
 */
package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery
{
    public MyGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (e2.getX() > e1.getX())
            // 向右滑动时显示左侧的
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        else
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);

        // Reports the fling as consumed.
        return true;
    }
}
