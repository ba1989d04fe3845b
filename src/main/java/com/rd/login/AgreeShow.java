/*
 * Shows a fixed layout. Its only behaviour is the back button, which closes the screen.
 */
package com.rd.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.landerix.lib.R;

/**
 * The user agreement, opened from the register screen.
 */
public class AgreeShow extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree_show);
		// Calls finish directly, since this screen has no levels to step back through.
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
