/*
 * Lets the user drag a header open at the top of the list and a footer open at the bottom, then
 * starts a refresh or a load-more through RefreshListener when, on release, the drag passed the
 * measured header or footer height. Dragging sets the header's height or the footer's bottom
 * margin directly at one third of the finger travel. On release a shared Scroller animates the
 * header to its resting height or zero, or the footer margin to zero, and computeScroll applies
 * each step. The class registers itself as the list's scroll listener and forwards events to any
 * listener set by callers.
 */
package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.landerix.lib.R;

/**
 * 自定义ListView 包含上下拉刷新  其中上拉刷新为加载更多
 */
public class CmtListViewScroll extends ListView
        implements AbsListView.OnScrollListener {


    /**
     * 上一次出发touch 事件的值
     */
    private float lastTouchY = -1;

    /**
     * 是否可以实现下拉刷新
     */
    private boolean pullEnabled = true;

    /**
     * 是否正在刷新
     */
    private boolean refreshing = false;

    /**
     * 是否正在加载更多
     */
    private boolean footerLoading;

    /**
     * 是否允许底部的上拉加载更多
     */
    private boolean bottomEnabled = true;

    /**
     * 头部视图
     */
    private ListViewHeaderScroll headerView;

    /**
     * 底部视图
     */
    private ListViewBottomScroll footerView;

    /**
     * 滚动动画是否作用于底部视图
     */
    private boolean scrollingFooter;

    /**
     * 头部视图布局
     */
    private RelativeLayout headerContent;

    /**
     * 底部视图布局
     */
    private RelativeLayout footerContent;

    /**
     * 条目的个数
     */
    private int totalItemCount;


    /**
     * One Scroller for header and footer; scrollingFooter tells computeScroll which one to move,
     * and starting a scroll replaces any in progress.
     */
    private Scroller scroller;

    /**
     * 底部和头部的高度  下拉刷新的高度
     */
    private int headerHeight, footerHeight;

    /**
     * Caller's listener; it receives the events this class gets as the list's real listener.
     */
    private AbsListView.OnScrollListener scrollListener;
    private RefreshListener refreshListener;

    public CmtListViewScroll(Context context) {
        super(context);
        initViews(context);
    }

    public CmtListViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CmtListViewScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 初始化头部 尾部布局
     *
     * @param context
     */
    private void initViews(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // setOnScrollListener is overridden to store the caller's listener, so the super call is
        // what registers this class with ListView.
        super.setOnScrollListener(this);
        headerView = new ListViewHeaderScroll(context);
        headerContent = (RelativeLayout) headerView
                .findViewById(R.id.header_content);
        // Header content height, read on a global layout pass, becomes the pull threshold;
        // headerHeight stays 0 until then.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public final void onGlobalLayout() {
                        headerHeight = headerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

        footerView = new ListViewBottomScroll(context);
        footerContent = (RelativeLayout) footerView
                .findViewById(R.id.footer_content);
        // The footer content height is read the same way and is the load-more threshold.
        footerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public final void onGlobalLayout() {
                        footerHeight = footerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * 添加头部和底部
     */
    public final void addHeaderAndFooter() {
        // Header and footer are created in initViews but only added to the list here; the drag
        // handling assumes they are attached.
        addHeaderView(headerView);
        addFooterView(footerView);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }


    /**
     * 设置加载菊花
     *
     * @param f
     */
    public final void setFooterLoading(boolean f) {
        if (f) {
            footerView.showFooter();
        } else {
            footerView.showNoMore();
        }
    }

    /**
     * 显示头部信息
     */
    public final void showHeader() {
        // Re-enables pulling and always makes the header content visible.
        pullEnabled = true;
        if (pullEnabled) {
            headerContent.setVisibility(View.VISIBLE);
        } else {
            headerContent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置底部信息
     *
     * @param e
     */
    public final void setBottomEnabled(boolean e) {
        bottomEnabled = e;
        // Disabling collapses the footer, blocks load-more on release and stops moveFooter
        // updating the footer state; enabling also clears footerLoading and resets the footer to
        // state 0 so a new load can start.
        if (!bottomEnabled) {
            footerView.collapseFooter();
            footerView.showFooter();
            footerView.setOnClickListener(null);
        } else {
            footerLoading = false;
            footerView.expandFooter();
            footerView.setState(0);
            footerView.setOnClickListener(null);
        }
    }


    public final void finishRefresh() {
        // Clearing refreshing before scrollHeaderBack makes it close the header to 0 instead of
        // holding it at the resting height.
        if (refreshing) {
            refreshing = false;
            scrollHeaderBack();
        }
    }

    public final void finishLoading() {
        // Does nothing unless a load is in progress; then the footer goes back to state 0 and
        // collapses.
        if (footerLoading) {
            footerLoading = false;
            footerView.setState(0);
            footerView.collapseFooter();
        }
    }

    private void notifyScrollCallback() {
        if (scrollListener instanceof ScrollCallback) {
            AbsListView.OnScrollListener listener = scrollListener;
        }
    }

    private void scrollHeaderBack() {
        int cur = headerView.getHeaderHeight();
        // Nothing to do when the header is closed, or while refreshing at or below its resting
        // height. Target is headerHeight while refreshing, else 0. Example: header at 300,
        // headerHeight 120, refreshing gives a scroll of -180 over 400 ms; not refreshing, the
        // same 300 scrolls by -300.
        if (cur == 0 || (refreshing && cur <= headerHeight)) {
            return;
        }
        int des = 0;
        if (refreshing && cur > headerHeight) {
            des = headerHeight;
        }
        scrollingFooter = false;
        scroller.startScroll(0, cur, 0, des - cur, 400);
        invalidate();
    }


    private void moveFooter(float f) {
        // Adds the drag step to the footer's bottom margin; while load-more is allowed and idle
        // the footer shows state 1 past footerHeight and 0 below, the same test used on release.
        int m = footerView.getBottomMargin() + (int) f;
        footerView.setBottomMargin(m);
        if (bottomEnabled && !footerLoading) {
            if (m > footerHeight) {
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
    }

    /**
     * 实现下拉刷新和上拉加载更多
     *
     * @param paramMotionEvent
     * @return
     */
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        // -1 means no previous position; it is filled from the current event, so a move seen
        // without a prior down gives a delta of zero.
        if (lastTouchY == -1) {
            lastTouchY = paramMotionEvent.getRawY();
        }

        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = paramMotionEvent.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float f = paramMotionEvent.getRawY() - lastTouchY;
                lastTouchY = paramMotionEvent.getRawY();
                // At the top, with the header open or a downward drag, a third of the movement
                // goes to the header height: a 90 px drag opens it by 30 px, and upward movement
                // closes it again.
                if (getFirstVisiblePosition() == 0
                        && (headerView.getHeaderHeight() > 0 || f > 0)) {
                    f = f / 3;
                    headerView.setHeaderHeight((int) f
                            + headerView.getHeaderHeight());

                    // The header state tracks whether releasing now would refresh; it is left
                    // alone while refreshing so state 2 stays.
                    if (pullEnabled && !refreshing) {
                        if (headerView.getHeaderHeight() > headerHeight) {
                            headerView
                                    .setState(1);
                        } else {
                            headerView
                                    .setState(0);
                        }
                    }
                    notifyScrollCallback();
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || f < 0)) {
                    // Upward movement makes f negative, so -f / 3 grows the margin: a 60 px upward
                    // drag adds 20 px.
                    if (bottomEnabled) {
                        moveFooter(-f / 3);
                    } else {
                        moveFooter(0);
                    }
                }
                break;

            }

            default: {
                // Every other action, including UP and CANCEL, counts as a release and clears the
                // last position.
                lastTouchY = -1;
                //下拉刷新
                if (getFirstVisiblePosition() == 0) {
                    if (pullEnabled && !refreshing
                            && headerView.getHeaderHeight() > headerHeight) {
                        // refreshing is set even without a listener, so the header then rests at
                        // headerHeight until finishRefresh.
                        refreshing = true;
                        headerView.setState(2);
                        if (refreshListener != null) {
                            footerView.collapseFooter();
                            footerView.showFooter();
                            refreshListener.onRefresh();
                        }
                    }
                    // Runs on every release at the top, refresh or not, to settle the header.
                    scrollHeaderBack();
                }

                //上拉加载更多
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (bottomEnabled && !footerLoading
                            && footerView.getBottomMargin() > footerHeight) {
                        footerLoading = true;
                        footerView
                                .setState(2);
                        if (refreshListener != null) {
                            refreshListener.onLoadMore();
                        }
                    }
                    // The footer margin always animates back to 0 on release, even when a load
                    // just started; if a header scroll began above, this one replaces it on the
                    // shared Scroller.
                    int m = footerView.getBottomMargin();
                    if (m > 0) {
                        scrollingFooter = true;
                        scroller.startScroll(0, m, 0, -m, 400);
                        invalidate();
                    }
                }
                break;
            }
        }
        // The event always reaches ListView too, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(paramMotionEvent);
    }


    public void computeScroll() {
        // Each frame applies the Scroller's current value to the header height or footer margin
        // and posts another redraw, which calls this again until the scroll ends.
        if (scroller.computeScrollOffset()) {
            if (!scrollingFooter) {
                headerView.setHeaderHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }

            postInvalidate();
            notifyScrollCallback();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only stored; this class stays registered with ListView and forwards to it.
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Cached for the last-item checks in onTouchEvent.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    /**
     * 下拉刷新 上拉加载监听器
     *
     * @param l
     */
    public final void setRefreshListener(RefreshListener l) {
        refreshListener = l;
    }

    /**
     * Marker subtype; notifyScrollCallback tests the stored listener against it.
     */
    public interface ScrollCallback extends OnScrollListener {
    }

    public interface RefreshListener {
        /**
         * 下拉刷新
         */
        public void onRefresh();

        /**
         * 加载更多
         */
        public void onLoadMore();
    }
}
