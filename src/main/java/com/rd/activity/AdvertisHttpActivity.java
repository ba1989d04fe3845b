/*
 * Shows a web page inside the app, with a title bar whose background, default title and exit
 * animation depend on the mode extra. onCreate reads the intent, sets up the views and the
 * WebView, then loads the URL, or a built-in default page when none is given. The static titleView
 * is shared with ChromeClient, which replaces the title with the page's own title once it arrives.
 * When needUpdate is set, the cache is cleared and the default page is loaded again after the
 * first load.
 */
package com.rd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.lib.ui.ExtButton;
import com.landerix.lib.R;

import java.io.File;

/**
 * 显示新网页
 */
public class AdvertisHttpActivity extends Activity {

	private WebView webView = null;

	private ExtButton backButton;

	private ExtButton reloadButton;

	private boolean needUpdate;

	/**
	 * Mode "1" gets the title-bar background and advertising title, and skips the exit animation
	 * in finish.
	 */
	private String mode;

	/**
	 * Static so the static ChromeClient can update it without holding an activity reference.
	 */
	static TextView titleView;

	private static String defaultTitle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertis_http);
		// 是否需要清空缓存并重新加载页面
		needUpdate = getIntent().getBooleanExtra("needUpdate", false);
		Intent intent = getIntent();
		mode = intent.getStringExtra("\u5feb\u79c0");
		// Every "%s" in this URL is replaced with the app version name: "page?v=%s" with version
		// "2.1" loads "page?v=2.1".
		final String httpURL = intent.getStringExtra("httpURL");
		final String title = intent.getStringExtra("title");
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		backButton = (ExtButton) findViewById(R.id.btn_back);
		if ("1".equals(mode)) {
			titleLayout
					.setBackgroundResource(R.drawable.main_title_bar_back);
			defaultTitle = getString(R.string.advertis_title);

		} else {
			defaultTitle = getString(R.string.http_title);
			backButton.setText(R.string.back_text);
		}

		titleView = (TextView) findViewById(R.id.tv_title);
		// A null or empty title extra falls back to defaultTitle.
		if (!"".equals(title) && title != null) {
			titleView.setText(title);
		} else {
			titleView.setText(defaultTitle);
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				finish();
			}
		});
		reloadButton = (ExtButton) findViewById(R.id.btn_reload);
		reloadButton.setVisibility(View.INVISIBLE);
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCacheAndReload();
			}
		});
		this.webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Cached content is used whenever present, which is why the reload path clears the cache
		// first.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 启用缩放控件
		webSettings.setBuiltInZoomControls(true);
		// 设置WebViewClient
		this.webView.setWebViewClient(new WebClient());
		// 设置WebChromeClient
		this.webView.setWebChromeClient(new ChromeClient());
		// 加载URL
		if (!"".equals(httpURL) && httpURL != null) {
			this.webView.loadUrl(httpURL.replace("%s",
					AppUtils.getVersionName(this)));
		} else {
			// 未设置URL, 加载默认页面
			this.webView.loadUrl(String.format("http://www.baidu.com",
					AppUtils.getVersionName(this)));
		}
		// Runs after the first loadUrl, so the default page replaces the requested one.
		if (needUpdate) {
			clearCacheAndReload();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Mode "1" keeps the system transition.
		if (!"1".equals(mode)) {
			this.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
		}

	}

	private void clearCacheAndReload() {
		// Does nothing unless AppUtils.getNetworkType returns nonzero.
		if (AppUtils.getNetworkType(this) != 0) {
			// 清空缓存
			File cacheDir = AdvertisHttpActivity.this.getCacheDir();
			// The cutoff is the current time, so nearly every file in the cache directory
			// qualifies.
			AdvertisHttpActivity.this.deleteOldFiles(cacheDir,
					System.currentTimeMillis());
			AdvertisHttpActivity.this.webView.clearCache(true);
			AdvertisHttpActivity.this.webView.loadUrl(String.format(
					"http://www.baidu.com", AppUtils.getVersionName(this)));
		}
	}

	private static final class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every link inside this WebView; returning true stops the system from opening
			// another app.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and closes the activity only when no
		// history is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static final class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The alert is confirmed at once, and returning true stops the WebView's own alert
			// dialog.
			Dialogs.showTitledTwoButtonDialog(view.getContext(), "", message,
					"", null, "", null);
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Recurses into a subdirectory before testing the subdirectory itself, so an emptied folder
	 * can be deleted too. Example: a folder holding two old files adds 2, then 1 more for the
	 * folder, giving 3.
	 */
	private int deleteOldFiles(File path, long diff) {
		int count = 0;
		// 假如存在
		if (path != null && path.isDirectory()) {
			try {
				// 枚举文件
				File[] files = path.listFiles();
				// 遍历
				for (File file : files) {

					if (file.isDirectory()) {
						// 删除下层
						count += deleteOldFiles(file, diff);
					}

					// 只删除具备条件的文件
					if (file.lastModified() < diff) {
						// 假如删除
						if (file.delete()) {
							count++;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}
}
