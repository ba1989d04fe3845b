/*
 * Shows a centered two-button confirmation that reports the pressed button to the listener as 1 or
 * 0 and then dismisses itself. The button found by id btn_negative reports 1 and is given the
 * confirm text. The one found by btn_positive reports 0.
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

final class ConfirmDialog extends Dialog {
    private OnClickListener listener;

    private View contentView;
	private Context context;
	
	public ConfirmDialog(Context context,OnClickListener listener) {
		super(context, R.style.dialog);
		this.context=context;
		this.listener = listener;
		this.setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_confirm, null);
		this.setContentView(contentView);

        Button btn_positive = (Button) contentView
                .findViewById(R.id.btn_negative);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramAnonymousView) {
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing.
                listener.onClick(ConfirmDialog.this, 1);
                dismiss();
            }
        });
        Button btn_negative = (Button) contentView
                .findViewById(R.id.btn_positive);
        btn_positive.setText(R.string.confirm_button_text);
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramAnonymousView) {
                listener.onClick(ConfirmDialog.this,0);
                dismiss();
            }
        });

		WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
	    localLayoutParams.gravity = Gravity.CENTER;
		onWindowAttributesChanged(localLayoutParams);

		// Set after the layout, this overrides the touch-outside setting from the constructor:
		// neither back nor outside taps cancel, so only the two buttons close the dialog.
		this.setCancelable(false);
	}

}
