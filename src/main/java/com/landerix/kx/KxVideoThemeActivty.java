/*
 * Wires the inherited theme screen's navigation hooks to this app. User taps go to AppUtils, and
 * video taps go to AppHelper. Creating from a topic opens CreateActivity with the theme name as an
 * extra, with a slide-up transition, unless an upload is still running.
 */
package com.landerix.kx;

import android.content.Intent;

import com.rd.activity.VideoThemeActivity;
import com.rd.dialog.AppConfig;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.model.IVideoItemInfo;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;

public class KxVideoThemeActivty extends VideoThemeActivity {

	@Override
	public final void openPersonalPage(String userId) {
		AppUtils.openPersonalPage(this, userId);
	}

	@Override
	public final void openVideoDetail(IVideoItemInfo video) {
		AppHelper.openVideoDetail(this, (VideoItem) video);
	}

	@Override
	public final void openCreateWithTopic(String themeName) {
		// While an upload is in progress, a notice dialog is shown and no create screen opens.
		if (AppConfig.getInstance().isUploading()) {
			Dialogs.showTitledTwoButtonDialog(this, "温馨提示", "正在上传视频...\n请等待视频上传完成后制作", "", null, "", null);
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, CreateActivity.class);
		intent.putExtra("参与话题..", themeName); // 参与话题
		startActivity(intent);
		overridePendingTransition(R.anim.share_slide_up_in, R.anim.alpha_out);
	}

}
