/*
 * A dialog that shows an optional message above a circular progress bar, which either spins or
 * shows a value clamped to 0..max. Each setter stores its value in a field and pushes it to the
 * views only when they exist, so callers may configure the dialog before it is shown. onCreate
 * inflates the layout and replays the stored message, mode and progress, then centers the window.
 */
package com.rd.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.landerix.lib.R;

/**
 * A dialog with circled progressbar for loading
 */
public final class LoadingDialog extends Dialog {
    private String message;
    private TextView messageView;
    private CircleProgressBar progressView;
    private boolean indeterminate;
    // 进度条最大值
    private int max = 100;
    // 进度条位置
    private int progress = 0;

    public LoadingDialog(final Context context) {
	super(context, R.style.loading_dialog);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
	final View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog, null);
	messageView = (TextView) view.findViewById(R.id.message);
	progressView = (CircleProgressBar) view.findViewById(R.id.circle_progress);
	setMessage(message);
	setContentView(view);
	setIndeterminate(indeterminate);
	// Indeterminate mode has no position to show, so the stored progress is applied only in
	// determinate mode.
	if (!indeterminate) {
	    setProgress(progress);
	}
	super.onCreate(savedInstanceState);

	// config positon
	final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	layoutParams.gravity = Gravity.CENTER;
	onWindowAttributesChanged(layoutParams);
    }

    public final void setMessage(final String msg) {
	message = msg;
	// Before onCreate the views are null, so the value is only stored here and applied later by
	// onCreate.
	if (messageView != null) {
	    messageView.setText(msg);
	    // A null or empty message hides the view with GONE, so it takes up no layout space.
	    messageView.setVisibility(!TextUtils.isEmpty(msg) ? View.VISIBLE
		    : View.GONE);
	}
    }

    public final void setIndeterminate(final boolean value) {
	indeterminate = value;
	if (progressView != null) {
	    progressView.setIndeterminate(value);
	}
    }

    //重设进度条最大值并重新应用当前进度
    public final void reset() {
	// Restores max to 100 and passes the stored progress back through setProgress so it is clamped
	// against that max again.
	max = 100;
	setProgress(progress);
    }

    public final void setProgress(final int value) {
	// Clamps to 0..max: with max 100, a value of 150 is stored as 100 and a value of -5 as 0.
	progress = Math.max(0, Math.min(max, value));
	if (progressView != null) {
	    progressView.setMax(max);
	    progressView.setProgress(progress);
	}
    }
}
