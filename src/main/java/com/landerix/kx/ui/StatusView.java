/*
 * Shows either the network error text or a short-lived loading text, with networkError deciding
 * which one wins. While the flag is set, showLoading does nothing and the delayed hide leaves the
 * view showing.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The main screen's status line: it stays up while the network is lost, and shows a loading line
 * for a moment when a list starts loading.
 */
public class StatusView extends TextView {

    private boolean networkError;

    private final Runnable hideLoading = new Runnable() {
        @Override
        public void run() {
            if (!networkError) {
                setVisibility(View.GONE);
            }
        }
    };

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNetworkError(boolean error) {
        networkError = error;
        // A pending hide is dropped so it cannot act after the state has changed.
        removeCallbacks(hideLoading);
        setText(error ? "网络连接失败，请查看网络设置" : "");
        setVisibility(error ? View.VISIBLE : View.GONE);
    }

    public void showLoading() {
        if (!networkError) {
            setText("正在加载...");
            setVisibility(View.VISIBLE);
            // Re-posting restarts the 1500 ms timer on each call, so repeated loads keep the line
            // up.
            removeCallbacks(hideLoading);
            postDelayed(hideLoading, 1500);
        }
    }
}
