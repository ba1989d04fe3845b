/*
 * ViewPager that never intercepts touch events, so its children receive every gesture. It keeps a
 * swipe distance of half the display height, which setFastSwipe lowers to 200.
 */
package com.rd.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExtViewPagerNoScroll extends ViewPager
{
    private int swipeDistance = 300;

    public ExtViewPagerNoScroll(Context context)
    {
        super(context);
        initSwipeDistance(context);
    }

    public ExtViewPagerNoScroll(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initSwipeDistance(context);
    }

    private void initSwipeDistance(Context context)
    {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        swipeDistance = height / 2;
    }

    public final void setFastSwipe()
    {
        swipeDistance = 200;
    }

    /**
     * Returning false leaves all touches to the children. The pager's own onTouchEvent only sees
     * events they leave unhandled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return false;
    }
}
