/*
 * Shows a web message list chosen by a one-character type from the intent and forwards the page's
 * play and user-home calls to subclass methods. WebUtils.messagelist turns the character into the
 * page URL, and the web view's title callback keeps the header text in step with the page. The web
 * view is paused and resumed together with the activity.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.rd.model.IVideoItemInfo;
import com.rd.ui.RdWebView;
import com.rd.web.IJSMessageChild;
import com.rd.web.WebUtils;
import com.landerix.lib.R;

/**
 * 消息
 * 
 * 
 */
public abstract class MenuMessageChildActivity extends Activity {
	private RdWebView webView;
	/**
	 * Playback goes through WebUtils.onPlayVideo, which passes the page's item back as an
	 * IVideoItemInfo to the abstract playVideo; user-home requests go straight to openUserHome.
	 */
	private IJSMessageChild jsInterface = new IJSMessageChild() {

		@JavascriptInterface
		public final void PlayVideo(String item) {
			WebUtils.onPlayVideo(MenuMessageChildActivity.this, item,
					new WebUtils.Loader() {

						@Override
						public final void onPlayVideo(IVideoItemInfo video) {
							playVideo(video);
						}
					});
		}

		@JavascriptInterface
		public final void UserHome(String userId) {

			openUserHome(userId);
		}
	};

	protected abstract void playVideo(IVideoItemInfo video);

	protected abstract void openUserHome(String userId);

	private TextView titleView;
	private char messageType;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type character is read under this exact extra key and falls back to 'a' when the
		// sender set none, so the list always has a type.
		messageType = getIntent().getCharExtra("请求分类a关注_p评论_x喜欢", 'a');
		setContentView(R.layout.menu_message_child);
		webView = (RdWebView) findViewById(R.id.message_web_view);

		View exit = findViewById(R.id.back_button);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleView = (TextView) findViewById(R.id.title);

		webView.setJsInterface(jsInterface);
		webView.loadUrl(WebUtils.messagelist(messageType));
		webView.setTitleCallback(new RdWebView.TitleCallback() {

			@Override
			public final void onTitleChanged(String title) {
				titleView.setText(title);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		webView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		webView.resume();
		super.onResume();
	}
}
