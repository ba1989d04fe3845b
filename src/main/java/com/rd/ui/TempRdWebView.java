/*
 * Wraps a WebView in a swipe-to-refresh layout, built entirely in code. A FrameLayout holds the
 * WebView and a hidden error panel, and a load error swaps them; the panel's button or a swipe
 * then reloads. WebView callbacks drive the refresh spinner and a progress listener (0 on start,
 * Chrome progress in between, 100 on finish), and page titles go to the title listener. Owners
 * call loadUrl, forward onResume and onPause, and call destroy last.
 */
package com.rd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.dialog.ErrorLogger;
import com.rd.web.WebUtils;
import com.landerix.lib.R;

import java.lang.reflect.Method;

public class TempRdWebView extends SwipeRefreshLayout {

	interface OnProgressListener{
		void onProgress(int newProgress);
	}
	
	private int touchSlop;
	private float downX;
	private WebView webView;
	private Context context;
	private LinearLayout errorView;
	private FrameLayout container;
	/**
	 * Last URL given to loadUrl. The error panel's button reloads this URL, not the page the user
	 * navigated to through links.
	 */
	private String currentUrl;
	private TextView errorText;
	private OnProgressListener progressListener;
	private RdWebView.TitleCallback titleListener;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float upX = ev.getX();
			float pass = upX - downX;
			// A horizontal move more than touchSlop + 60 px from the down point returns false, so
			// sideways swipes are never taken as a pull to refresh.
			if (Math.abs(pass) > touchSlop + 60)
				return false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	final void setProgressListener(OnProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	TempRdWebView(final Context context) {
		super(context);
		this.context = context;
		container = new FrameLayout(this.context);
		webView = new WebView(this.context);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 4);
		container.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// These params are used for the error panel, so it fills the container in place of the
		// WebView.
		FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		webView.setLayoutParams(layoutParams);
		container.addView(webView);
		WebUtils.init(webView, context);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the page is stopped and cleared, the message is chosen by
				// network type (0 selects the first text), the spinner stops and the error panel
				// replaces the WebView.
				view.stopLoading();
				view.clearView();
				ErrorLogger.log("rdwebview--" + description + "errorcode"
						+ errorCode + " failingUrl " + failingUrl);
				int networkType = AppUtils.getNetworkType(context);
				if (networkType == 0) {
					errorText.setText("请打开数据网络");
				} else {
					errorText.setText("加载网页数据失败");
				}
				setRefreshing(false);
				errorView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this same WebView; returning true tells WebView the
				// navigation is already handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressListener != null) {
					// Reports 100 on finish even if onProgressChanged never reached it, then stops
					// the spinner that onPageStarted turned on.
					progressListener.onProgress(100);
				}
				setRefreshing(false);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setRefreshing(true);
				if (progressListener != null) {
					progressListener.onProgress(0);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// JS alerts appear as an app dialog, and result.confirm runs only when its button
				// is pressed, so the page's script waits until then. Returning true suppresses
				// WebView's own alert.
				Dialog dialog = Dialogs.buildMessageDialog(context,
						getResources().getString(R.string.dialog_title), message, "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Dialogs.dismissLoading();
								result.confirm();
							}
						}, null, null, false);
				dialog.show();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (titleListener != null) {
					titleListener.onTitleChanged(title);
				}
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url,
					String message, JsResult result) {
				return super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressListener != null) {
					progressListener.onProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsTimeout() {
				AppUtils.showMessage(context, "请求超时");
				return super.onJsTimeout();
			}

		});

		errorView = new LinearLayout(this.context);
		errorView.setLayoutParams(layoutParams1);
		errorView.setOrientation(LinearLayout.VERTICAL);
		errorView.setGravity(Gravity.CENTER);
		errorText = new TextView(this.context);
		errorText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.unconnected, 0, 0);
		errorText.setGravity(Gravity.CENTER);
		errorView.addView(errorText);

		Button reload = new Button(this.context);
		reload.setText("重新加载");
		reload.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		reload.setGravity(Gravity.CENTER);
		reload.setTextColor(getResources().getColor(
				R.drawable.alert_button_text_color));
		reload.setBackgroundResource(R.drawable.main_refreash_btn);
		reload.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when the network type is nonzero. It restores the WebView's
				// visibility before loading currentUrl again; otherwise it only shows a message.
				int networkType = AppUtils.getNetworkType(context);
				if (networkType != 0) {
					webView.clearView();
					webView.removeAllViews();
					errorView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					loadUrl(currentUrl);
				} else {
					AppUtils.showMessage(context, "请打开网络连接服务");
				}
			}
		});
		errorView.addView(reload);
		errorView.setVisibility(View.GONE);
		container.addView(errorView);
		addView(container);
		setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		// setColorScheme is looked up by reflection and every exception is swallowed, so the
		// spinner keeps its default colors whenever the call fails.
		try {
			Method method = getClass().getMethod("setColorScheme",
					new Class[] { int.class, int.class, int.class, int.class });
			if (method != null) {
				method.invoke(this, new Object[] { R.color.refresh_color,
						R.color.refresh_color,
						R.color.refresh_color,
						R.color.refresh_color });
			}
		} catch (Exception e) {
		}
		setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		// A swipe calls reload, which reloads the WebView's current page rather than currentUrl.
		setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
	}
	

	final void setTitleListener(RdWebView.TitleCallback titleListener) {
		this.titleListener = titleListener;
	}
	
	final void addJsInterface(Object object) {
		// The object is exposed to page scripts under the global name "android".
		webView.addJavascriptInterface(object, "android");
	}

	final void onResume() {
		webView.onResume();
	}

	final void onPause() {
		// Loading stops before the WebView pauses, and the spinner is cleared so it does not stay
		// on while paused.
		webView.stopLoading();
		webView.onPause();
		setRefreshing(false);
	}

	final void destroy() {
		webView.stopLoading();
		// After this, webView is null: loadUrl, reload and onTouchEvent check for that, but the
		// other forwarding methods use it directly, so this call must come last.
		webView.destroy();
		webView = null;
		errorView = null;
		errorText = null;
		currentUrl = null;
		System.gc();
	}

	final void resetView() {
		setRefreshing(false);
		webView.stopLoading();
		webView.clearView();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While the page is scrolled down more than 1 px, the refresh layout gets no touch
		// handling, so a downward drag scrolls the page instead of refreshing.
		if (webView != null && webView.getScrollY() > 1) {

			return false;
		} else {
			return super.onTouchEvent(ev);
		}

	}

	final void loadUrl(String url) {
		// The URL is recorded even when webView is null, so getCurrentUrl and the retry button
		// still see it.
		this.currentUrl = url;
		if (webView!=null) {
			webView.loadUrl(currentUrl);
		}
	}
	
	final String getCurrentUrl() {
		return currentUrl;
	}
	
	final void reload(){
		if (webView!=null) {
			webView.reload();
		}
	}

	final void goBack() {
		webView.goBack();
	}

	final void goForward() {
		webView.goForward();
	}

	final void stopLoading() {
		webView.stopLoading();
	}

	final void clearHistory() {
		webView.clearHistory();
	}
}
