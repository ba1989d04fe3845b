/*
 * Tab that wraps a RadioButton with an icon and draws a colored strip along its own bottom edge
 * showing whether the button is checked. Clicks on the layout and check changes both invalidate,
 * so onDraw repaints the strip in the checked or unchecked color.
 */
package com.rd.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.landerix.lib.R;

public class MyRadioBtn2 extends LinearLayout
{
    private RadioButton radioButton;
    private int checkedColor;
    private int uncheckedColor;
    private Paint paint = new Paint();
    private Rect indicatorRect;

    public MyRadioBtn2(Context ct, AttributeSet attrs)
    {
        super(ct, attrs);

        radioButton = new RadioButton(ct);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        radioButton.setLayoutParams(lp);
        radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mymusic, 0, 0, 0);

        addView(radioButton);

        // A layout skips its own drawing unless told otherwise; onDraw draws the strip.
        setWillNotDraw(false);
        paint.setAntiAlias(true);
        checkedColor = this.getResources().getColor(R.color.tab_selected);
        uncheckedColor = this.getResources().getColor(R.color.tab_indicator_normal);
        this.invalidate();

        this.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                invalidate();
            }
        });

        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Indicator strip along the bottom edge, in the view's own coordinates
        if (indicatorRect == null)
            indicatorRect = new Rect(0, getHeight() - this.getResources().getDimensionPixelSize(R.dimen.tab_indicator_height), this.getWidth(), getHeight());

        Log.e(".....", indicatorRect.toString());
        // Only the color differs between the two states. The strip's size comes from the indicator
        // height resource, and the rectangle is built on first draw and reused.
        if (radioButton.isChecked())
        {
            paint.setColor(checkedColor);
            canvas.drawRect(indicatorRect, paint);
        }
        else
        {
            paint.setColor(uncheckedColor);
            canvas.drawRect(indicatorRect, paint);
        }
    }

}
