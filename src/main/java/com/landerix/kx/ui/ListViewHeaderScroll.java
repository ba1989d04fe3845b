/*
 * Header for a pull-down list. It inflates xlistview_header into a container that is added at
 * height 0 and pinned to the bottom, and the caller drives its visible height with
 * setHeaderHeight. setState moves between NORMAL, READY and LOADING, showing either the arrow or
 * the progress bar, rotating the arrow and changing the hint; it does nothing when the state is
 * unchanged. initViews must run before the other methods, and both constructors call it.
 */
package com.landerix.kx.ui;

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

import com.landerix.kx.R;

/**
 * 列可滚动视图的头视图
 */

public class ListViewHeaderScroll extends LinearLayout {
    //---------------------------------------------------------------------------------------------------------------
    // 成员
    //---------------------------------------------------------------------------------------------------------------
    /**
     * 滚动头容器
     */
    private LinearLayout headerContainer;
    /**
     * 滚动视图无进度指示器
     */
    private ProgressBar progressBar;
    /**
     * 滚动头视图提示
     */
    private TextView hintText;
    /**
     * 滚动头视图指示器
     */
    private ImageView arrowImage;
    /**
     * 滚动头容器的状态
     */
    private int state = NORMAL;
    /**
     * 向左旋转动画
     */
    private Animation rotateUpAnim;
    /**
     * 向右旋转动画
     */
    private Animation rotateDownAnim;
    /**
     * 滚动视图旋转动画的持续时间
     */
    private final int animDuration = 180;

    /**
     * 滚动头容器的状态 - 正常
     */
    public final static int NORMAL = 0;
    /**
     * 滚动头容器的状态 - 准备完成
     */
    public final static int READY = 1;
    /**
     * 滚动头容器的状态 - 正在加载
     */
    public final static int LOADING = 2;

    //---------------------------------------------------------------------------------------------------------------
    // 构造函数
    //---------------------------------------------------------------------------------------------------------------
    /**
     * 构造函数
     * @param context 上下文
     */
    public ListViewHeaderScroll(final Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性集合
     */
    public ListViewHeaderScroll(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    //---------------------------------------------------------------------------------------------------------------
    // 私有方法
    //---------------------------------------------------------------------------------------------------------------
    /**
     * 初始化视图
     * @param context 上下文
     */
    private void initViews(Context context) {
        // The header starts 0 px high, so nothing shows until setHeaderHeight is called.
        final LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
        headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(headerContainer, lp);
        // Gravity BOTTOM keeps the container on the bottom edge of this layout as its height
        // changes.
        setGravity(Gravity.BOTTOM);

        // Looked up from this view after addView, so the ids inside the inflated layout are found
        // here.
        arrowImage = (ImageView) findViewById(R.id.xHeaderArrow);
        hintText = (TextView) findViewById(R.id.xHeaderHint);
        progressBar = (ProgressBar) findViewById(R.id.xHeaderProgress);

        //=== 箭头动画向左边
        rotateUpAnim = new RotateAnimation(
                0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Both arrow animations last 180 ms, pivot on the image centre and keep their end angle:
        // up ends at −180 degrees, down at 0.
        rotateUpAnim.setDuration(animDuration);
        rotateUpAnim.setFillAfter(true);

        //=== 箭头动画
        rotateDownAnim = new RotateAnimation(
                -180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(animDuration);
        rotateDownAnim.setFillAfter(true);
    }

    //---------------------------------------------------------------------------------------------------------------
    // 公共方法
    //---------------------------------------------------------------------------------------------------------------
    /**
     * 设置状态
     * @param state 状态
     */
    public final void setState(final int state) {
        if (state != this.state) {
            // Loading clears the arrow's animation, dropping the kept rotation, hides the arrow
            // and shows the progress bar; the other states do the reverse.
            if (state == LOADING) {
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            switch (state) {
                case NORMAL:
                    // From READY, the arrow turns back to 0 degrees. From LOADING, the animation
                    // is only cleared, leaving the arrow unrotated.
                    if (this.state == READY) {
                        arrowImage.startAnimation(rotateDownAnim);
                    }
                    if (this.state == LOADING) {
                        arrowImage.clearAnimation();
                    }
                    hintText.setText(R.string.xlistview_header_hint_normal);
                    break;

                case READY:
                    // Entering READY flips the arrow to −180 degrees and shows the ready hint.
                    if (this.state != READY) {
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(rotateUpAnim);
                        hintText.setText(R.string.xlistview_header_hint_ready);
                    }
                    break;

                case LOADING:
                    hintText.setText(R.string.xlistview_header_hint_loading);
                    break;
            }

            // Stored last, since the cases read the previous state from this.state.
            this.state = state;
        }
    }

    /**
     * Negative heights are clamped, so −30 gives 0. The value becomes the container's height in
     * pixels.
     */
    public final void setHeaderHeight(final int height) {
        int delta = height;

        if (delta < 0) {
            delta = 0;
        }

        final LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        lp.height = delta;
        headerContainer.setLayoutParams(lp);
    }

    public final int getHeaderHeight() {
        // Returns the laid-out height, which can lag behind the value last passed to
        // setHeaderHeight until the next layout pass.
        return headerContainer.getHeight();
    }
}
