// Stand-in for the LeCloud skin's retry button handler: hides the error notice and tells its FlashListener.
package com.lecloud.skin.widget;

import android.view.View;

public class FlashClickListener implements View.OnClickListener {
	private final LeCloudNoticeView noticeView;

	public FlashClickListener(LeCloudNoticeView noticeView) {
		this.noticeView = noticeView;
	}

	@Override
	public void onClick(View v) {
		noticeView.hide();
		if (noticeView.listener != null) {
			noticeView.listener.onFlash();
		}
	}
}
