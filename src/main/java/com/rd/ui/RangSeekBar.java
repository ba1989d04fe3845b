/*
 * Fixes the seek bar's value type to Long, the type its time labels and casts expect.
 */
package com.rd.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class RangSeekBar extends RangeSeekBarBaidu<Long> {
    public RangSeekBar(Long min, Long max, Context ctx, int color)
            throws IllegalArgumentException {
        super(min, max, ctx, color);

    }

    public RangSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute constructor in the base class skips init, so init runs here with a range
        // of 0 to 10000.
        super.init(Long.valueOf(0), Long.valueOf(10000), Color.argb(255, 182, 0, 0));

    }


}
