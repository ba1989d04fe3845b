/*
 * Shows a topic's video list as a web page and turns the page's JavaScript calls into the
 * subclass's navigation methods. The topic name and id come from intent extras. The id picks the
 * page URL, and the name becomes the title. The web view's resume, pause and release follow the
 * activity's lifecycle.
 */
package com.rd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.rd.model.IVideoItemInfo;
import com.rd.ui.RdWebView;
import com.rd.web.IJSThemeBack;
import com.rd.web.WebUtils;
import com.landerix.lib.R;

/**
 * A topic's videos (web page). The page plays a video, opens a user or joins the topic through
 * IJSThemeBack; a subclass decides where each of these leads.
 */
public abstract class VideoThemeActivity extends Activity {
	private RdWebView webView;
	/**
	 * Calls from JavaScript do not come in on the main thread. TakeTheme and UserHome therefore
	 * hop to it with runOnUiThread, and PlayVideo leaves the hand-off to WebUtils.onPlayVideo and
	 * its Loader callback.
	 */
	private IJSThemeBack jsInterface = new IJSThemeBack() {

		@Override
		@JavascriptInterface
		public void PlayVideo(String videoid) {
			WebUtils.onPlayVideo(VideoThemeActivity.this, videoid, new WebUtils.Loader() {
				@Override
				public void onPlayVideo(IVideoItemInfo info) {
					openVideoDetail(info);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void TakeTheme(final String customid, int index) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openCreateWithTopic(customid);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void UserHome(final String guid) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openPersonalPage(guid);
				}
			});
		}
	};

	public abstract void openPersonalPage(String userId);

	public abstract void openVideoDetail(IVideoItemInfo video);

	public abstract void openCreateWithTopic(String themeName);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing id gives 0. A null name leaves the title blank; otherwise it is wrapped in #
		// signs, so Travel shows as #Travel#.
		String themeName = getIntent().getStringExtra("theme....");
		int themeId = getIntent().getIntExtra("theme.id...", 0);
		setContentView(R.layout.activity_video_theme);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.title)).setText(themeName == null ? "" : "#" + themeName + "#");
		webView = (RdWebView) findViewById(R.id.web_view);
		// The interface is attached before the page loads so the page can call it from the start.
		webView.setJsInterface(jsInterface);
		webView.loadPage(WebUtils.themevideolist(this, themeId, false));
	}

	@Override
	protected void onResume() {
		webView.resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		webView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The web view is released before super.onDestroy.
		webView.release();
		super.onDestroy();
	}
}
