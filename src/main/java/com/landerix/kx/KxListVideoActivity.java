/*
 * Routes the inherited video list's actions to this app's screens: user homes and video details
 * through AppHelper, the like list to KxZanListActivity with its URL under the zanlisturl extra.
 */
package com.landerix.kx;

import android.content.Intent;

import com.rd.activity.ListVideoActivity;
import com.rd.model.IVideoItemInfo;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;

public class KxListVideoActivity extends ListVideoActivity {
	@Override
	protected void openUserHome(String guid) {
		AppHelper.openPersonalPage(KxListVideoActivity.this, guid);
	}

	@Override
	protected void onZanList(String zanJsonUrl) {
		Intent intent = new Intent(KxListVideoActivity.this, KxZanListActivity.class);
		intent.putExtra("zanlisturl", zanJsonUrl);
		startActivity(intent);
	}

	/**
	 * Hands the item to AppHelper.shareVideoItem with a null third argument; the cast needs the
	 * item to be a VideoItem.
	 */
	@Override
	protected void showVideo(IVideoItemInfo videoInfo) {
		AppHelper.shareVideoItem(KxListVideoActivity.this, (VideoItem) videoInfo, null);
	}

	@Override
	protected void playVideo(IVideoItemInfo info) {
		AppHelper.openVideoDetail(KxListVideoActivity.this, (VideoItem)info);
	}
}
