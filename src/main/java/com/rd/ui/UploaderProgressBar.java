/*
 * A compound view that inflates a layout holding a percentage label and a progress bar;
 * setProgress updates both together.
 */
package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landerix.lib.R;

public class UploaderProgressBar extends LinearLayout {
	final int maxProgress = 100;
	TextView percentText;
	ProgressBar progressBar;

	public UploaderProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LayoutInflater.from(context).inflate(R.layout.uploader_progress_bar, this);
		percentText = (TextView) view.findViewById(R.id.uploader_progress_text);
		progressBar = (ProgressBar) view.findViewById(R.id.uploader_progress);
		// With a max of 100 the value reads as a percent. Values outside 0..100 are shown as they
		// are in the text, e.g. "150%", while the bar clamps them.
		progressBar.setMax(100);
		setProgress(0);
	}

	public final void setProgress(int value) {
		percentText.setText(value + "%");
		progressBar.setProgress(value);
	}
}
