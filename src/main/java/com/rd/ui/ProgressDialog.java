/*
 * Builds its layout in code when the dialog is created and keeps the message, the indeterminate
 * flag and the progress in fields. Each setter stores its value and calls refresh, which writes to
 * the views only once onCreate has made them, so the setters can be called at any time.
 */
package com.rd.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a message, a horizontal progress bar and the progress as a percentage. Values set
 * before the dialog is shown are kept and applied once its views exist.
 */
public final class ProgressDialog extends Dialog {
    private String message;
    private boolean indeterminate;
    // 进度条最大值
    private final int max = 100;
    // 进度条位置
    private int progress = 0;
    private TextView messageView;
    private ProgressBar progressBar;
    private TextView percentView;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp in pixels, e.g. 32 at density 2.0; it pads the layout and, halved, spaces the bar
        // below the message.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        messageView = new TextView(context);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The horizontal style attribute gives a bar rather than the default spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = padding / 2;
        root.addView(progressBar, barParams);

        percentView = new TextView(context);
        percentView.setGravity(Gravity.RIGHT);
        root.addView(percentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The content is 280 dp wide, e.g. 840 px at density 3.0.
        setContentView(root, new ViewGroup.LayoutParams((int) (280 * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Without this call, values set before the dialog is shown would stay off the views until
        // the next setter.
        refresh();
    }

    public final void setMessage(String msg) {
        message = msg;
        refresh();
    }

    public final void setIndeterminate(boolean value) {
        indeterminate = value;
        refresh();
    }

    public final void setProgress(int value) {
        // Clamped to 0..max.
        progress = Math.max(0, Math.min(max, value));
        refresh();
    }

    /** Puts the stored message and progress on the views, once they exist. */
    public final void refresh() {
        // Before onCreate the views are null, so the values stay only in the fields.
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        // A null or empty message hides its row.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        progressBar.setIndeterminate(indeterminate);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        // The percentage equals the progress because max is 100, e.g. 37 shows 37%.
        percentView.setText(progress + "%");
        // While indeterminate the percent row is hidden, although the bar still receives the
        // stored progress.
        percentView.setVisibility(indeterminate ? View.GONE : View.VISIBLE);
    }
}
