/*
 * Pull-to-refresh header that inflates list_header_view with zero height and reveals it as
 * setHeaderHeight grows. setState uses the same three states as the list footer: 0 idle, 1
 * release, 2 loading. It swaps the arrow for a progress bar while loading and sets the hint text.
 * The arrow turns up on entering state 1 and back down when returning from it to 0.
 */
package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landerix.lib.R;

public class ListViewHeaderScroll extends LinearLayout
{
    private ImageView arrowImage;
    private TextView statusText;
    private ProgressBar progressBar;
    private LinearLayout headerLayout;

    private final int animDuration = 180;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    private int state = 0;

    public ListViewHeaderScroll(Context context)
    {
        super(context);
        initViews(context);
    }

    public ListViewHeaderScroll(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context)
    {
        // Added at height 0 so nothing shows until setHeaderHeight is called. Bottom gravity keeps
        // the content against the lower edge of the revealed space.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_header_view, null);
        addView(headerLayout, lp);
        setGravity(Gravity.BOTTOM);

        // Lookup on this view reaches the inflated header because it is a child.
        arrowImage = (ImageView) findViewById(R.id.header_arrow);
        statusText = (TextView) findViewById(R.id.header_hint_text);
        progressBar = (ProgressBar) findViewById(R.id.header_progressbar);

        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(animDuration);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(animDuration);
        rotateDownAnimation.setFillAfter(true);
    }

    public final void setState(int state)
    {
        if (state == this.state)
            return;

        if (state == 2)
        {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        // this.state still holds the previous state, which picks the transition animation.
        switch (state)
        {
        case 0: // 什么都没做

            if (this.state == 1)
                arrowImage.startAnimation(rotateDownAnimation);

            if (this.state == 2)
                arrowImage.clearAnimation();

            statusText.setText(R.string.header_hint_normal);

            break;

        case 1: // 举手了

            if (this.state == 1)
            {
                // 如果已经是向上，那么不做动画。
            }
            else
            {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUpAnimation);
                statusText.setText(R.string.header_hint_ready);
            }

            break;

        case 2: // 在加载中...
            statusText.setText(R.string.hint_loading);
            break;

        default:
            break;
        }

        this.state = state;
    }

    public final void setHeaderHeight(int height)
    {
        // Negative heights clamp to 0.
        if (height < 0)
            height = 0;

        LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
        lp.height = height;
        headerLayout.setLayoutParams(lp);
    }

    public final int getHeaderHeight()
    {
        // Returns the laid-out height, which can differ from the value last passed to
        // setHeaderHeight until the next layout.
        return headerLayout.getHeight();
    }
}
