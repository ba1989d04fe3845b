/*
 * A Runnable that downloads the VIP image URL through DownloadUtil and decodes the file into
 * ScoreView.vipBitmap. It then posts a task to the image view, one second later, that shows the
 * bitmap or falls back to the bundled vipimg resource.
 */
package com.rd.ui;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.rd.dialog.DownloadUtil;
import com.landerix.lib.R;

final class VipImageLoader implements Runnable {
    private final String url;
    private final ScoreView scoreView;

    VipImageLoader(final ScoreView view, final String url) {
	scoreView = view;
	this.url = url;
    }

    @Override
    public final void run() {
	final String path = DownloadUtil.download(url);
	// A null or empty download path leaves the bitmap null, which selects the fallback image.
	scoreView.vipBitmap = !TextUtils.isEmpty(path) ? BitmapFactory.decodeFile(path)
		: null;
	// The image view is updated in a task posted to that view, so the change is made on the view's
	// thread rather than the one running this loader.
	scoreView.vipImageView.postDelayed(new Runnable() {

	    @Override
	    public final void run() {
		if (scoreView.vipBitmap != null) {
		    scoreView.vipImageView.setImageBitmap(scoreView.vipBitmap);
		} else {
		    scoreView.vipImageView.setBackgroundResource(R.drawable.vipimg);
		}
	    }
	}, 1000);
    }
}
