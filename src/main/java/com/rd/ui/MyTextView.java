/*
 * Text view that restyles itself whenever its drawable state is refreshed: selected text gets a
 * black shadow and marquee scrolling, unselected text gets the caller's shadow color and end
 * ellipsis. setShadowLayer stores each shadow so refreshDrawableState can reapply it with the same
 * geometry and only the color swapped.
 */
package com.rd.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Last shadow passed to setShadowLayer; these stay zero until it is first called, and
     * refreshDrawableState reuses them.
     */
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // Remember the shadow so the unselected state can restore its color
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = color;
        super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    @Override
    public void refreshDrawableState() {
        // Selected text gets a black shadow and scrolls as a marquee
        if (isSelected()) {
            super.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0xff000000);
            super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            super.setEllipsize(TextUtils.TruncateAt.END);
        }
        super.refreshDrawableState();
    };
}
