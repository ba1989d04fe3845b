/*
 * Shows a fan list page in an RdWebView for the id or address passed as "fans_url_fguid", closing
 * at once with a toast when that value is null or empty. Page JavaScript can open a user's home
 * through fanHandler, which calls the subclass's openUserHome. The title bar follows the page
 * title, and Back sets result code 11 before closing.
 */
package com.rd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.rd.dialog.AppUtils;
import com.rd.lib.ui.ExtButton;
import com.rd.ui.RdWebView;
import com.rd.web.IJSFan;
import com.rd.web.WebUtils;
import com.landerix.lib.R;

public abstract class FansActivity extends Activity {

	private TextView titleView;

	private ExtButton backButton;

	private ExtButton moreButton;

	private RdWebView webView;

	private IJSFan fanHandler;

	public FansActivity() {
		fanHandler = new IJSFan() {
			@JavascriptInterface
			@Override
			public void UserHome(String uid) {
				openUserHome(uid);
			}
		};
	}

	public abstract void openUserHome(String uid);

	@Override
	public void onBackPressed() {
		setResult(11);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		String fguid = getIntent().getStringExtra("fans_url_fguid");
		if (TextUtils.isEmpty(fguid)) {
			AppUtils.showToast(FansActivity.this, "界面无法打开");
			finish();
		} else {
			webView = (RdWebView) findViewById(R.id.fans_web_view);
			titleView = (TextView) findViewById(R.id.title_text);
			webView.setTitleCallback(new RdWebView.TitleCallback() {
				@Override
				public void onTitleChanged(String title) {
					titleView.setText(title);
				}

			});
			backButton = (ExtButton) findViewById(R.id.btn_title_back);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FansActivity.this.onBackPressed();
				}
			});
			moreButton = (ExtButton) findViewById(R.id.btn_more);
			moreButton.setVisibility(View.INVISIBLE);
			webView.setJsInterface(fanHandler);
			// A value starting with "http:" is loaded as a full address; anything else is treated
			// as an id, so "abc" loads WebUtils.fanlist("abc").
			if (fguid.startsWith("http:")) {
				webView.loadPage(fguid);
			} else {
				webView.loadPage(WebUtils.fanlist(fguid));
			}
		}
	}

	@Override
	public void onDestroy() {
		// webView stays null when onCreate finished early for a missing id.
		if (webView != null) {
			webView.release();
		}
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
