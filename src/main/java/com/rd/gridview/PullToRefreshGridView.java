/*
 * Lets the pull-to-refresh base class drive a HeaderGridView as its refreshable view, and keeps at
 * most one overlay view in the base class's wrapper frame.
 */
package com.rd.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * A HeaderGridView inside the pull-to-refresh wrapper. A loading view set with setLoadingView is
 * laid over the grid, at the grid's size; whoever sets it shows and hides it.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<HeaderGridView> {

    /**
     * The overlay now in the wrapper, kept so that the next call can remove it.
     */
    private View loadingView;

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs are passed on, so attributes set on this view in XML also reach the grid.
        return new HeaderGridView(context, attrs);
    }

    public final void setLoadingView(View view) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        if (loadingView != null) {
            // A new overlay replaces the old one; passing null only removes it.
            wrapper.removeView(loadingView);
        }
        loadingView = view;
        if (view != null) {
            // Added after the grid, so it draws over it.
            wrapper.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
