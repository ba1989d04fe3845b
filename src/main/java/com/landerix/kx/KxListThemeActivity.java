/*
 * Retargets the result intent of the inherited theme list to KxVideoThemeActivty and starts it as
 * a new activity instead of returning it.
 */
package com.landerix.kx;

import android.content.Intent;

import com.rd.activity.ListThemeActivity;

public class KxListThemeActivity extends ListThemeActivity {
	@Override
	protected void returnResult(Intent data) {
		data.setClass(KxListThemeActivity.this, KxVideoThemeActivty.class);
		startActivity(data);
	}
}
