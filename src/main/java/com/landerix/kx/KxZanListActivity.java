/*
 * Sends a user tap on the inherited list screen to that user's personal page through AppHelper.
 */
package com.landerix.kx;

import com.rd.activity.ZanlistActivity;
import com.landerix.kx.device.AppHelper;

public class KxZanListActivity extends ZanlistActivity {

    @Override
    public final void openUserHome(String userId) {
	AppHelper.openPersonalPage(this, userId);
    }
}
