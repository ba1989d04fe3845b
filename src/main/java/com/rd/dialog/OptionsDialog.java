/*
 * Offers two options and a cancel button in a centered dialog. The first option calls onConfirm
 * and the second calls onCancel2, each after dismissing. The cancel button only dismisses, without
 * telling the callback. Back and outside taps are disabled, so one of the three buttons must be
 * pressed.
 */
package com.rd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.landerix.lib.R;

final class OptionsDialog extends Dialog {
	DialogUtils.OptionsCallback callback;

	public OptionsDialog(Context context,DialogUtils.OptionsCallback callback) {
		super(context, R.style.dialog);
		this.callback = callback;
		this.setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_options, null);
		
		content.findViewById(R.id.btn_option_first).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dismiss();
				// Dismiss comes first, so the dialog is already closing when the callback runs.
				callback.onConfirm();
			}
		});
		
		content.findViewById(R.id.btn_option_second).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dismiss();
				callback.onCancel2();
			}
		});
		
		content.findViewById(R.id.btn_option_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dismiss();
			}
		});
		
		this.setContentView(content);

		WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
	    localLayoutParams.gravity = Gravity.CENTER;
		onWindowAttributesChanged(localLayoutParams);

		this.setCancelable(false);
	}

}
