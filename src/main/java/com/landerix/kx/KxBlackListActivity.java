/*
 * Opens a user's personal page through AppHelper when the inherited blacklist screen asks for a
 * user's home.
 */
package com.landerix.kx;

import com.rd.activity.BlackListActivity;
import com.landerix.kx.device.AppHelper;

public class KxBlackListActivity extends BlackListActivity {

	@Override
	public void openUserHome(String guid) {
		AppHelper.openPersonalPage(KxBlackListActivity.this, guid);
	}
}
