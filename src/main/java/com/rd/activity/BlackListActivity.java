/*
 * Hosts a web page for the blacklist in an RdWebView and bridges its JavaScript calls into the
 * app. UserHome is passed to the subclass's openUserHome. PlayVideo resolves a key through
 * WebUtils and then opens the video detail. The pause, resume and release calls of the page follow
 * the activity lifecycle.
 */
package com.rd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.rd.model.IVideoItemInfo;
import com.rd.ui.RdWebView;
import com.rd.web.IJSMessageChild;
import com.rd.web.WebUtils;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;
import com.landerix.lib.R;

/**
 * 黑名单使用的页面
 */
public abstract class BlackListActivity extends Activity {

	private RdWebView webView;
	private IJSMessageChild messageHandler;

	public BlackListActivity() {
		// Built in the constructor, so it is ready before onCreate registers it with the WebView.
		messageHandler = new IJSMessageChild() {
			@JavascriptInterface
			@Override
			public final void UserHome(String uid) {
				openUserHome(uid);
			}

			@JavascriptInterface
			@Override
			public final void PlayVideo(String key) {
				WebUtils.onPlayVideo(BlackListActivity.this, key,
						new WebUtils.Loader() {
							@Override
							public void onPlayVideo(IVideoItemInfo item) {
								AppHelper.openVideoDetail(BlackListActivity.this, (VideoItem) item);
							}
						});
			}

		};
	}

	/**
	 * Subclasses decide how a user home opens, because the page only passes the uid.
	 */
	public abstract void openUserHome(String uid);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		webView = (RdWebView) findViewById(R.id.blacklist_web_view);
		findViewById(R.id.btn_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		// Registered before loadPage so the page can call it as soon as it loads.
		webView.setJsInterface(messageHandler);
		webView.setTitleCallback(new RdWebView.TitleCallback() {
			@Override
			public void onTitleChanged(String title) {
				((TextView) findViewById(R.id.title_text))
						.setText(title);
			}
		});
		webView.loadPage(WebUtils.blacklist());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onDestroy() {
		// Released before super.onDestroy, while the activity is still valid.
		webView.release();
		super.onDestroy();
		System.gc();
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
