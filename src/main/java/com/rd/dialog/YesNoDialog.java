/*
 * Asks a yes/no question in a centered dialog and reports true or false to the callback; a third
 * button cancels without calling it. Each button cancels the dialog before the callback runs. Back
 * and outside taps are disabled by setCancelable(false), so the three buttons are the only way
 * out.
 */
package com.rd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.landerix.lib.R;

final class YesNoDialog extends Dialog {
	DialogUtils.YesNoCallback callback;

	public YesNoDialog(Context context,DialogUtils.YesNoCallback callback) {
		super(context, R.style.dialog);
		this.callback = callback;
		this.setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_yes_no, null);
		
		content.findViewById(R.id.btn_choice_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Uses cancel rather than dismiss, so any cancel listener on the dialog also fires
				// for yes and no.
				cancel();
				callback.onResult(true);
			}
		});
		
		content.findViewById(R.id.btn_choice_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();
				callback.onResult(false);
			}
		});
		
		((Button)content.findViewById(R.id.btn_choice_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();
			}
		});
		
		this.setContentView(content);

		WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
	    localLayoutParams.gravity = Gravity.CENTER;
		onWindowAttributesChanged(localLayoutParams);

		this.setCancelable(false);
	}

}
