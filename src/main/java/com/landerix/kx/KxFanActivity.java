/*
 * Opens a user's personal page through AppHelper when the inherited fans screen asks for a user's
 * home.
 */
package com.landerix.kx;

import com.rd.activity.FansActivity;
import com.landerix.kx.device.AppHelper;

public class KxFanActivity extends FansActivity {

	@Override
	public void openUserHome(String guid) {
		AppHelper.openPersonalPage(KxFanActivity.this, guid);
	}
}
