/*
 * Popup that shows a vertical progress bar at the right edge of the player view. initViews
 * inflates the content and finds the bar, which setProgress then updates. showAtPlayer builds a
 * new non-focusable PopupWindow around that content on each call.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lecloud.skin.BasePlayCenter;
import com.lecloud.skin.R;

/**
 *      用于显示竖向progressbar的popup
 */
public class VerticalProgressPopup extends BasePopup {

    private PopupWindow popup;
    private ProgressBar progressBar;
    private View contentView;

    public VerticalProgressPopup(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        contentView = createView();
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
    }

    @Override
    protected void initDimens() {
    }

    public void showAtPlayer(BasePlayCenter playCenter) {
        popup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // Gravity.RIGHT with zero offsets pins the popup to the right side of the window that
        // holds the player view.
        popup.showAtLocation(playCenter.getPlayerView(), Gravity.RIGHT, 0, 0);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * False until showAtPlayer has run once.
     */
    public boolean isShowing() {
        return popup == null ? false : popup.isShowing();
    }

    public View createView() {
        return inflater.inflate(R.layout.view_right_vertical_progress, null);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

}
