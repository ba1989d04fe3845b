/*
 * ViewPager that leaves every touch in the upper part to its children and only considers
 * intercepting at or below a threshold of half the display height.
 */
package com.rd.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExtWebViewPager extends ViewPager
{
    private int edgeThreshold = 300;

    public ExtWebViewPager(Context context)
    {
        super(context);
        initEdgeThreshold(context);
    }

    public ExtWebViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initEdgeThreshold(context);
    }

    private void initEdgeThreshold(Context context)
    {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        edgeThreshold = height / 2;
    }

    /**
     * y is relative to this view but compared with half the display height. Example: a 1920 px
     * display gives a 960 px threshold.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        float y = event.getY();
        if (y < edgeThreshold)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }
}
