/*
 * Shows a full-screen prompt offering to skip or to log in. Skip dismisses and reports 0 to the
 * listener. Log in dismisses and starts the UserLogin activity for a result with request code 20,
 * so the hosting Activity receives the outcome in onActivityResult. The context passed in must be
 * an Activity because it is cast for that call.
 */
package com.rd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rd.login.UserLogin;
import com.landerix.lib.R;

public final class LoginPromptDialog extends Dialog {
	private OnClickListener listener;

	private View contentView;
	private Context context;
	
	public LoginPromptDialog(Context context,OnClickListener listener) {
		super(context, R.style.dialog_fullscreen);
		this.context=context;
		this.setCanceledOnTouchOutside(true);
		this.listener = listener;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_login_prompt, null);
		this.setContentView(contentView);
		
        // Sizes the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		contentView.findViewById(R.id.btn_skip_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						dismiss();
						listener.onClick(LoginPromptDialog.this, 0);
					}
				});
		contentView.findViewById(R.id.btn_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						dismiss();
						Intent intent = new Intent(context,UserLogin.class);
						intent.putExtra("只登陆，然后退出到返回时的界面登录成功后finish()UserLogin",true);
						((Activity)context).startActivityForResult(intent, 20);
					}
				});
		
		WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
	    localLayoutParams.gravity = Gravity.CENTER;
		onWindowAttributesChanged(localLayoutParams);

		// Non-cancelable, so back and outside taps are ignored and the user must pick one of the
		// two buttons.
		this.setCancelable(false);
	}

}
