/*
 * Sends user-home and video-play requests from the inherited message screen to AppHelper, casting
 * the video to VideoItem.
 */
package com.landerix.kx;

import com.rd.activity.MenuMessageChildActivity;
import com.rd.model.IVideoItemInfo;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;

public class KxMessageChildActivity extends MenuMessageChildActivity {

	@Override
	protected void openUserHome(String guid) {
		AppHelper.openPersonalPage(KxMessageChildActivity.this, guid);
	}

	@Override
	protected void playVideo(IVideoItemInfo videoInfo) {
		AppHelper.openVideoDetail(KxMessageChildActivity.this, (VideoItem)videoInfo);
	}
}
