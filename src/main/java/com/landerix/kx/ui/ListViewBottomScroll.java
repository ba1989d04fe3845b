/*
 * Footer for a list that loads more items. It inflates xlistview_footer and shows either a
 * container with an arrow, a progress view and a hint, or an end-of-list text. setState moves
 * between NORMAL, READY and LOADING, swapping arrow and progress visibility, rotating the arrow
 * and changing the hint; it does nothing when the state is unchanged. setBottomMargin,
 * collapseFooter and expandFooter change the container's layout params, while showFooter and
 * hideFooter swap it with the end text. All of these rely on initViews, which both constructors
 * call.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landerix.kx.R;

/**
 * 列表底部的加载更多视图
 */

public class ListViewBottomScroll extends LinearLayout {
    private Context context;
    /**
     * 滚动底部容器
     */
    private View footerContainer;
    /**
     * 滚动底部容器的提示文字
     */
    private TextView hintText;
    /**
     * 已加载全部
     */
    private TextView endText;
    /**
     * 滚动底部容器的进度指示器
     */
    private View progressView;
    /**
     * 滚动底部容器指示器
     */
    private ImageView arrowImage;
    /**
     * 滚动底部容器的状态
     */
    public int state = NORMAL;

    /**
     * 滚动底部容器的状态 - 正常
     */
    public final static int NORMAL = 0;
    /**
     * 滚动底部容器的状态 - 准备完成
     */
    public final static int READY = 1;
    /**
     * 滚动底部容器的状态 - 正在加载
     */
    public final static int LOADING = 2;

    /**
     * 旋转升动画
     */
    private Animation rotateUpAnim;
    /**
     * 下动画
     */
    private Animation rotateDownAnim;
    /**
     * 滚动底部容器旋转动画的持续时间
     */
    private final int animDuration = 180;

    //---------------------------------------------------------------------------------------------------------------
    // 构造函数
    //---------------------------------------------------------------------------------------------------------------
    /**
     * 构造函数
     * @param context 上下文
     */
    public ListViewBottomScroll(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性集合
     */
    public ListViewBottomScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    //---------------------------------------------------------------------------------------------------------------
    // 公共方法
    //---------------------------------------------------------------------------------------------------------------
    /**
     * 设置状态
     * @param state 状态
     */
    public final void setState(int state) {
        // Repeating the current state triggers no animation or text change.
        if (state != this.state) {
            if (state == LOADING) {
                // Loading hides the arrow and shows the progress view. Clearing the animation also
                // drops the rotation kept by fillAfter.
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
            } else {
                // Every other state shows the arrow, hides the progress view and starts the
                // rotate-up animation; the switch below may replace it with another one.
                arrowImage.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUpAnim);
            }

            switch (state) {
                case NORMAL:
                    // startAnimation replaces the running animation. From READY, the arrow turns
                    // back with rotateDownAnim; from LOADING, it rotates up again.
                    if (this.state == READY) {
                        arrowImage.startAnimation(rotateDownAnim);
                    }
                    if (this.state == LOADING) {
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(rotateUpAnim);
                    }
                    hintText.setText(R.string.xlistview_header_hint_upward);
                    break;

                case READY:
                    if (this.state != READY) {
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(rotateDownAnim);
                        hintText.setText(R.string.xlistview_footer_hint_ready);
                    }
                    break;

                case LOADING:
                    hintText.setText(R.string.xlistview_header_hint_loading);
                    break;
            }

            // Stored after the switch, because the cases compare against the previous state held
            // in this.state.
            this.state = state;
        }
    }

    /**
     * 布局处理
     * @param changed 是否改变
     * @param l 左侧位置
     * @param t 顶部位置
     * @param r 右侧位置
     * @param b 底部位置
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Only delegates to LinearLayout.
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 逐步添加底部
     * @param delta
     */
    public final void setBottomMargin(final int delta) {
        // Negative deltas are clamped, so −15 gives a margin of 0. The cast requires
        // footer_container to sit inside a LinearLayout.
        int defMargin = delta;
        if (defMargin < 0) {
            defMargin = 0;
        }
        final LayoutParams layoutParams = (LayoutParams) footerContainer.getLayoutParams();
        layoutParams.bottomMargin = defMargin;
        footerContainer.setLayoutParams(layoutParams);
    }

    /**
     * 获得边距大小
     * @return 大小
     */
    public final int getBottomMargin() {
        // Uses the same cast and reports the margin last set, or the one from the layout file.
        final LayoutParams layoutParams = (LayoutParams) footerContainer.getLayoutParams();
        return layoutParams.bottomMargin;
    }

    /**
     * 显示底部
     */
    public final void showFooter() {
        // The container and the end text are shown in turn: while one is visible, the other is
        // GONE.
        footerContainer.setVisibility(View.VISIBLE);
        endText.setVisibility(View.GONE);
    }

    /**
     * 隐藏底部
     */
    public final void hideFooter() {
        footerContainer.setVisibility(View.GONE);
        endText.setVisibility(View.VISIBLE);
    }

    /**
     * 折叠底部
     */
    public final void collapseFooter() {
        final LayoutParams layoutParams = (LayoutParams) footerContainer.getLayoutParams();
        // A height of 0 hides the container while keeping it VISIBLE and its margin intact;
        // expandFooter restores WRAP_CONTENT.
        layoutParams.height = 0;
        footerContainer.setLayoutParams(layoutParams);
    }

    /**
     * 展开底部
     */
    public final void expandFooter() {
        final LayoutParams layoutParams = (LayoutParams) footerContainer.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        footerContainer.setLayoutParams(layoutParams);
        footerContainer.requestLayout();
    }

    //---------------------------------------------------------------------------------------------------------------
    // 私有方法
    //---------------------------------------------------------------------------------------------------------------
    /**
     * 初始化视图
     * @param context 上下文
     */
    private void initViews(Context context) {
        this.context = context;

        // Inflated without a root, so the layout's own root params are dropped. They are replaced
        // after addView with full width and wrapped height.
        final LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        footerContainer = moreView.findViewById(R.id.footer_container);
        // The container starts visible and the end text hidden, the same as after showFooter.
        footerContainer.setVisibility(View.VISIBLE);
        progressView = moreView.findViewById(R.id.footer_progress);
        hintText = (TextView) moreView.findViewById(R.id.footer_hint_text);
        endText = (TextView) moreView.findViewById(R.id.footer_end);
        endText.setVisibility(View.GONE);
        arrowImage = (ImageView) moreView.findViewById(R.id.footer_arrow);

        //=== 箭头动画向左边
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Both arrow animations run 180 ms, turn about the image centre and, with fillAfter, keep
        // their final angle: rotateUpAnim ends at −180 degrees and rotateDownAnim at 0.
        rotateUpAnim.setDuration(animDuration);
        rotateUpAnim.setFillAfter(true);

        //=== 箭头动画
        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(animDuration);
        rotateDownAnim.setFillAfter(true);
    }
}
