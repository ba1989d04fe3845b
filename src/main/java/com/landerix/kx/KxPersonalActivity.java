/*
 * Routes the inherited personal page's actions: user homes, video sharing, video details and the
 * fans list through AppHelper, the like list to KxZanListActivity with the zanlisturl extra.
 */
package com.landerix.kx;

import android.content.Intent;

import com.rd.activity.PersonalActivity;
import com.rd.model.IVideoItemInfo;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;

public class KxPersonalActivity extends PersonalActivity {
	@Override
	public void openUserHome(String guid) {
		AppHelper.openPersonalPage(KxPersonalActivity.this, guid);
	}

	/**
	 * Selecting a video shares it rather than opening it; playVideoInfo opens details, and both
	 * casts need a VideoItem.
	 */
	@Override
	public void onVideoSelected(IVideoItemInfo videoInfo) {
		AppHelper.shareVideoItem(KxPersonalActivity.this, (VideoItem)videoInfo, null);
	}

	@Override
	public void showZanList(String zanJsonUrl) {
		Intent intent = new Intent(KxPersonalActivity.this,
				KxZanListActivity.class);
		intent.putExtra("zanlisturl", zanJsonUrl);
		startActivity(intent);
	}

	@Override
	public void playVideoInfo(IVideoItemInfo videoItem) {
		AppHelper.openVideoDetail(KxPersonalActivity.this, (VideoItem) videoItem);
	}

	@Override
	public void showFansList(String userId) {
		AppHelper.openFansPage(this, userId);
	}
}
