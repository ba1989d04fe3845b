/*
 * Tab button built as a vertical LinearLayout with a TextView above a thin indicator View. The
 * selection flag picks the colors of both. Sizes are set on attach from dimension resources.
 * setSelectedWithIcon stores the flag and an icon resource, and refreshState applies colors and
 * the left-hand icon.
 */
package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landerix.lib.R;

public class MyRadioBtn extends LinearLayout
{
    public MyRadioBtn(Context ct, AttributeSet attrs)
    {
        super(ct, attrs);
        initViews(ct);
    }

    private void initViews(Context ct)
    {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // The indicator colors are cached here, while refreshState reloads the text colors on each
        // call.
        selectedColor = this.getResources().getColor(R.color.tab_selected);
        normalColor = this.getResources().getColor(R.color.tab_indicator_normal);

        textView = new TextView(ct);
        addView(textView);

        indicatorView = new View(ct);
        addView(indicatorView);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The text area is the tab height minus the indicator height, and the indicator takes the
        // rest. Example: 48 px and 4 px give 44 px of text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, this.getResources().getDimensionPixelSize(R.dimen.tab_height)
                - this.getResources().getDimensionPixelSize(R.dimen.tab_indicator_height));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(lp);
        textView.setTextSize(20.f);

        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, this.getResources().getDimensionPixelSize(R.dimen.tab_indicator_height));
        indicatorView.setLayoutParams(lp);
        // Reapplies state set before attachment now that the views have their sizes.
        this.refreshState();
    }

    private TextView textView;
    private int selectedColor;
    private int normalColor;
    private View indicatorView;
    private int drawableRes;

    public final void setTextRes(int id)
    {
        textView.setText(id);
        textView.setCompoundDrawablePadding(5);
    }

    public MyRadioBtn(Context context)
    {
        super(context);
        initViews(context);
    }

    private boolean selected = false;

    public final boolean isTabSelected()
    {
        return selected;
    }

    public final void setSelectedWithIcon(boolean selected, int drawableRes)
    {
        this.selected = selected;
        this.drawableRes = drawableRes;
        this.refreshState();
    }

    private void refreshState()
    {
        if (this.selected)
        {
            indicatorView.setBackgroundColor(selectedColor);
            textView.setTextColor(this.getResources().getColor(R.color.tab_selected));
        }
        else
        {
            indicatorView.setBackgroundColor(normalColor);
            textView.setTextColor(this.getResources().getColor(R.color.tab_text_normal));
        }

        // A resource id of 0 shows no left icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }
}
