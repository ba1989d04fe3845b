/*
 * Adds a loading panel, a spinning CircleProgressBar above a line of text, to
 * PullToRefreshGridView through setLoadingView, and toggles it for loading, message, error and
 * empty states. The panel starts hidden. Showing the bar restarts its animation and hiding it
 * stops it, because CircleProgressBar reacts to visibility changes in indeterminate mode.
 */
package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.gridview.PullToRefreshGridView;
import com.landerix.lib.R;

public class ExtPullListView extends PullToRefreshGridView {


    LinearLayout loadingContainer;
    TextView loadingText;
    CircleProgressBar loadingProgress;

    public ExtPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initLoadingView(context);
    }

    public ExtPullListView(Context context) {
        super(context);
        this.initLoadingView(context);
    }

    private void initLoadingView(Context context) {

        loadingContainer = new LinearLayout(context);
        loadingContainer.setOrientation(LinearLayout.VERTICAL);
        loadingContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        loadingContainer.setGravity(Gravity.CENTER);

        // Built with null attributes, so the bar's constructor does no setup; its drawable and
        // indeterminate mode come from the two calls below.
        loadingProgress = new CircleProgressBar(context, null);
        loadingProgress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.loading_waiting_progress));
        loadingProgress.setIndeterminate(true);
        // Fixed 100 x 100 px; the side margins centre it across the full display width, for
        // example (1080 - 100) / 2 = 490 px each side on a 1080 px screen.
        LinearLayout.LayoutParams progressParas = new LinearLayout.LayoutParams(100, 100);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int marginLeftRight = (dm.widthPixels - progressParas.width) / 2;
        progressParas.setMargins(marginLeftRight, 0, marginLeftRight, 0);
        loadingProgress.setLayoutParams(progressParas);
        loadingContainer.addView(loadingProgress);

        loadingText = new TextView(context);
        loadingText.setText("加载中...");
        loadingText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setTextColor(context.getResources().getColor(R.color.loading_text));
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        loadingContainer.addView(loadingText);
        this.setLoadingView(loadingContainer);
        // Starts hidden until a show method runs.
        hideLoading();
    }

    public final void hideLoading() {
        // Hides all three parts; hiding the bar also stops its animation.
        if (loadingContainer.getVisibility() == View.VISIBLE) {
            loadingContainer.setVisibility(View.GONE);
        }
        loadingText.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    public final void showLoading(String message) {
        loadingText.setText(message);
        loadingText.setVisibility(View.VISIBLE);
        // Making the bar visible again restarts its animation.
        if (loadingProgress.getVisibility() != View.VISIBLE) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        if (loadingContainer.getVisibility() != View.VISIBLE) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoadingMessage(String message) {
        // Text only: the spinner is hidden, which stops it, and the message is shown.
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.GONE);
        }
        if (loadingContainer.getVisibility() != View.VISIBLE) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
        loadingText.setText(message);
        if (loadingText.getVisibility() != View.VISIBLE) {
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    public final void showError(String message) {
        showLoadingMessage(message);
    }

    public final void showEmpty() {
        // Shown the same way as any plain message, without the spinner.
        showLoadingMessage("暂无内容");
    }

    public final void setLoadingText(String text) {
        loadingText.setText(text);
    }

    public final boolean canRefresh() {
        return isRefreshing();
    }

    public final void refreshComplete() {
        onRefreshComplete();
    }

}
