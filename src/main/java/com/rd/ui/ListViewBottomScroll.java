/*
 * Footer for a list that inflates list_footer_view into itself and shows a load-more indicator
 * with three states: 0 idle, 1 release to load, 2 loading. setState switches between a rotating
 * arrow and a progress view and sets the hint text. setBottomMargin, collapseFooter and
 * expandFooter resize the footer content. showFooter and showNoMore switch between that content
 * and an end-of-list text. The constructors run initViews first because every other method uses
 * the views it looks up.
 */
package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landerix.lib.R;

public class ListViewBottomScroll extends LinearLayout
{
    private ImageView arrowImage;
    private TextView statusText;
    private TextView endText;
    private View footerView;
    private View loadingView;
    private final int animDuration = 180;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private Context context;

    /**
     * Last state applied. setState ignores a repeat of it.
     */
    public int state = 0;

    public ListViewBottomScroll(Context context)
    {
        super(context);
        initViews(context);
    }

    public ListViewBottomScroll(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    public final void setBottomMargin(int margin)
    {
        // Negative margins, such as a drag distance of -15, clamp to 0. Setting the params back
        // triggers a relayout.
        if (margin < 0)
            margin = 0;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
        lp.bottomMargin = margin;
        footerView.setLayoutParams(lp);
    }

    public final int getBottomMargin()
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
        return lp.bottomMargin;
    }

    // 显示加载
    public final void showFooter()
    {
        footerView.setVisibility(View.VISIBLE);
        endText.setVisibility(View.GONE);
    }

    // 显示没有更多了。
    public final void showNoMore()
    {
        footerView.setVisibility(View.GONE);
        endText.setVisibility(View.VISIBLE);
    }

    public final void collapseFooter()
    {
        // Height 0 hides the content's space while it stays VISIBLE. expandFooter restores
        // wrap-content height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
        lp.height = 0;
        footerView.setLayoutParams(lp);
    }

    public final void expandFooter()
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        footerView.setLayoutParams(lp);
        footerView.requestLayout();
    }

    public final void setState(int state)
    {
        if (state == this.state)
            return;

        // Loading hides the arrow and shows the progress view; the other states do the opposite
        // and start the up rotation.
        if (state == 2)
        {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }
        else
        {
            arrowImage.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);

            arrowImage.clearAnimation();
            arrowImage.startAnimation(rotateUpAnimation);
        }

        // A later startAnimation replaces the one started above, so the case decides the arrow's
        // final pose. this.state still holds the previous state here and is updated last.
        switch (state)
        {
        case 0:// 什么都没有做
            if (this.state == 1)
            {
                arrowImage.startAnimation(rotateDownAnimation);
            }

            if (this.state == 2)
            {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUpAnimation);
            }

            statusText.setText(R.string.footer_hint_normal);
            break;

        case 1:// 释放以加载更多
            if (this.state != 1)
            {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateDownAnimation);

                statusText.setText(R.string.footer_hint_ready);
            }
            break;

        case 2:// 正在加载...
            statusText.setText(R.string.hint_loading);
            break;

        default:
            break;
        }

        this.state = state;
    }

    private void initViews(Context ct)
    {
        this.context = ct;

        // Inflated without a parent, so the layout params are set explicitly after adding.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_footer_view, null);
        addView(layout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        footerView = layout.findViewById(R.id.footer_content);
        footerView.setVisibility(View.VISIBLE);

        loadingView = layout.findViewById(R.id.footer_progressbar);
        statusText = (TextView) layout.findViewById(R.id.footer_hint_text);
        endText = (TextView) layout.findViewById(R.id.footer_end_text);
        endText.setVisibility(View.GONE);
        arrowImage = (ImageView) layout.findViewById(R.id.footer_arrow);

        // Both rotations pivot on the arrow's center. fillAfter keeps the end angle once they
        // finish.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(animDuration);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(animDuration);
        rotateDownAnimation.setFillAfter(true);

    }
}
