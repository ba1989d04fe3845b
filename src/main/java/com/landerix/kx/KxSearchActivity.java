/*
 * Opens search results: a video goes to its detail page through AppHelper, a user to a personal
 * page through AppUtils.
 */
package com.landerix.kx;

import com.rd.dialog.AppUtils;
import com.rd.model.IVideoItemInfo;
import com.rd.search.SearchActivity;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;

public class KxSearchActivity extends SearchActivity {

	@Override
	protected void openVideo(IVideoItemInfo videoInfo) {
		// A null result or one whose getdeleted() is 1 only shows a not-found message, so the cast
		// below never sees null.
		if(videoInfo == null || (1 == videoInfo.getdeleted()) ){
			AppUtils.showMessage(KxSearchActivity.this, "视频不存在");
			return;
		}
		AppHelper.openVideoDetail(KxSearchActivity.this, (VideoItem)videoInfo);
	}

	@Override
	protected void openUser(String userId) {
		AppUtils.openPersonalPage(KxSearchActivity.this, userId);
	}
}
