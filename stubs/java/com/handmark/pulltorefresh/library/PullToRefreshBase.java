// Small working replacement for the pull-to-refresh library's PullToRefreshBase: a vertical layout
// holding a header, the refreshable view and a footer. Pulling the view past its start (or end) by
// more than the header's height and letting go starts a refresh and calls the listener;
// setRefreshing() does the same on request, and onRefreshComplete() hides the header again.
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pull gestures start a refresh. */
    public enum Mode {
        /**
         * The real library's Mode also has DISABLED and MANUAL_REFRESH_ONLY; with only these
         * three, every mode here permits at least one pull gesture.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH;

        /** The name the callers use for the start-only mode once the last page is loaded. */
        public static final Mode f = PULL_FROM_START;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** a() runs for a pull from the start (refresh), b() for a pull from the end (next page). */
    public interface OnRefreshListener2<V extends View> {
        void a();

        void b();
    }

    /** Names the callers use for the two-way listener. */
    public interface com1<V extends View> extends OnRefreshListener2<V> {
    }

    public interface com2<V extends View> extends OnRefreshListener2<V> {
    }

    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int loadingSize;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private int state = STATE_RESET;
    private boolean beingDragged;
    private float initialY;
    private float lastX;
    private float lastY;
    private ValueAnimator scrollAnimator;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<?> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only vertical pulls exist here; the real library also handles horizontal views through
        // getPullToRefreshScrollDirection().
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());

        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        // The layout's attributes reach the inner view too; its id stays with the outer view.
        refreshableView.setId(View.NO_ID);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
        // Header and footer sit just outside the visible area until a pull scrolls them in.
        setPadding(getPaddingLeft(), -loadingSize, getPaddingRight(), -loadingSize);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item at the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Name the callers use for getRefreshableView(). */
    public final T i() {
        return refreshableView;
    }

    protected final FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final void setMode(Mode mode) {
        if (mode != null) {
            this.mode = mode;
        }
    }

    /** Name the callers use for setMode(). */
    public final void a(Mode mode) {
        setMode(mode);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<?> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Name the callers use for setOnRefreshListener(). */
    public final void a(OnRefreshListener2<?> listener) {
        setOnRefreshListener(listener);
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Shows the header as if pulled and calls the refresh listener once it is in place. */
    public final void setRefreshing() {
        if (isRefreshing()) {
            return;
        }
        currentMode = mode.permitsPullFromStart() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
        setState(STATE_REFRESHING);
    }

    /** Name the callers use for setRefreshing(). */
    public final void q() {
        setRefreshing();
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(STATE_RESET);
        }
    }

    /** Name the callers use for onRefreshComplete(). */
    public final void o() {
        onRefreshComplete();
    }

    private void setState(int newState) {
        state = newState;
        LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        switch (newState) {
            case STATE_RESET:
                headerLayout.showPull();
                footerLayout.showPull();
                smoothScrollTo(0, null);
                break;
            case STATE_PULL:
                layout.showPull();
                break;
            case STATE_RELEASE:
                layout.showRelease();
                break;
            case STATE_REFRESHING:
                layout.showRefreshing();
                int target = currentMode == Mode.PULL_FROM_END ? loadingSize : -loadingSize;
                smoothScrollTo(target, new Runnable() {
                    @Override
                    public void run() {
                        callRefreshListener();
                    }
                });
                break;
        }
    }

    private void callRefreshListener() {
        if (!isRefreshing()) {
            return;
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.b();
            } else {
                onRefreshListener2.a();
            }
        }
    }

    private void smoothScrollTo(int y, final Runnable whenDone) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        if (getScrollY() == y) {
            if (whenDone != null) {
                post(whenDone);
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), y);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (scrollAnimator == animator) {
                    scrollAnimator = null;
                }
                if (!cancelled && whenDone != null) {
                    whenDone.run();
                }
            }
        });
        scrollAnimator = animator;
        animator.start();
    }

    private boolean isReadyForPull() {
        return (mode.permitsPullFromStart() && isReadyForPullStart())
                || (mode.permitsPullFromEnd() && isReadyForPullEnd());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                lastX = event.getX();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing, moves pass through, so the list keeps scrolling; the real
                // library by default eats every move while refreshing unless
                // setScrollingWhileRefreshingEnabled(true) was called.
                if (isRefreshing()) {
                    break;
                }
                if (!isReadyForPull()) {
                    // Re-based while the view still scrolls, so a pull starts where it reaches its end.
                    initialY = lastY = event.getY();
                    lastX = event.getX();
                    break;
                }
                float y = event.getY();
                float x = event.getX();
                float diff = y - lastY;
                if (Math.abs(diff) > touchSlop && Math.abs(diff) > Math.abs(x - lastX)) {
                    if (diff > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentMode = Mode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (diff < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentMode = Mode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    if (beingDragged) {
                        initialY = lastY;
                        lastY = y;
                        lastX = x;
                    }
                }
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isRefreshing() && isReadyForPull()) {
                    initialY = lastY = event.getY();
                    lastX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    lastX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Letting go past the header's height always starts a refresh here, even with
                    // no listener set, and it then lasts until onRefreshComplete(); the real
                    // library starts one only when a refresh listener is set.
                    if (state == STATE_RELEASE) {
                        setState(STATE_REFRESHING);
                    } else if (!isRefreshing()) {
                        setState(STATE_RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        int scroll;
        if (currentMode == Mode.PULL_FROM_END) {
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        }
        scrollTo(0, scroll);
        if (scroll != 0) {
            int distance = Math.abs(scroll);
            int newState = distance > loadingSize ? STATE_RELEASE : STATE_PULL;
            if (state != newState) {
                setState(newState);
            }
        }
    }

    /** The header or footer shown while pulling: a spinner and a one-line label. */
    private static final class LoadingLayout extends LinearLayout {
        private final boolean header;
        private final ProgressBar progress;
        private final TextView label;

        LoadingLayout(Context context, boolean header) {
            super(context);
            this.header = header;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setIndeterminate(true);
            progress.setVisibility(View.GONE);
            addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setPadding(16, 0, 16, 0);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            showPull();
        }

        void showPull() {
            progress.setVisibility(View.GONE);
            // The labels are fixed here; the real library takes them from its string resources and
            // lets callers change them through getLoadingLayoutProxy().
            label.setText(header ? "下拉刷新" : "上拉加载更多");
        }

        void showRelease() {
            progress.setVisibility(View.GONE);
            label.setText(header ? "松开刷新" : "松开加载更多");
        }

        void showRefreshing() {
            progress.setVisibility(View.VISIBLE);
            label.setText("加载中...");
        }
    }
}
