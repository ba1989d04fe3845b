/*
 * A TextView draws a filled circle in the ringview_fill color behind its centered text. The
 * circle's radius is half the width and its center is (r, r), so it fills a square view; in a
 * taller view it sits at the top.
 */
package com.rd.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.landerix.lib.R;

public class RingView extends TextView {
    @SuppressWarnings("unused")
    private final Context context;
    private final Paint circlePaint;

    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        circlePaint = new Paint();

        setGravity(Gravity.CENTER);//居中

        circlePaint.setAntiAlias(true);//抗锯齿
        circlePaint.setStyle(Paint.Style.FILL);//填充
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int r = getWidth() / 2;
        circlePaint.setColor(getResources().getColor(R.color.ringview_fill));
        canvas.drawCircle(r, r, r, circlePaint);

        // Drawing the text after the circle keeps the text on top.
        super.onDraw(canvas);
    }
}
