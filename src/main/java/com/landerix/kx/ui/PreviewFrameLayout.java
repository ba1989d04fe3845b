/*
 * A RelativeLayout that shrinks its content box to a fixed width-to-height ratio, 16:9 by default,
 * and then measures its children at exactly that size. setAspectRatio stores a new positive ratio
 * and requests a layout pass, and onMeasure uses the ratio to decide which side to shorten.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout
{
    private double aspectRatio;

    public PreviewFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // 默认绘图屏宽高比例为16x9
        if (!isInEditMode())
        {
            setAspectRatio(1.7777777777777777D);
        }
    }

    /**
     * Returns true only when the ratio is positive and differs from the stored one. Zero, a
     * negative value or the same ratio leaves the state unchanged and returns false.
     */
    public final boolean setAspectRatio(double ratio)
    {
        boolean unchanged = false;
        boolean changed = unchanged;
        if (ratio > 0.0D)
        {
            changed = unchanged;
            if (aspectRatio != ratio)
            {
                aspectRatio = ratio;
                requestLayout();
                changed = true;
            }
        }
        return changed;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        width -= horizontalPadding;
        height -= verticalPadding;
        // The ratio applies to the box inside the padding. For example, 1000x500 at 16:9 gives
        // 1000 > 888.9, so the width becomes (int)(888.9+0.5)=889. For 800x600, 800 is not above
        // 1066.7, so the height becomes (int)(450+0.5)=450.
        if ((double)width > aspectRatio * (double)height)
        {
             width = (int)((double)height * aspectRatio + 0.5D);
        }
        else
        {
        	height = (int)((double)width / aspectRatio + 0.5D);
        }
        // Padding is added back so the exact specs cover the whole view and not only its content
        // box.
        height += verticalPadding;
        width += horizontalPadding;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
