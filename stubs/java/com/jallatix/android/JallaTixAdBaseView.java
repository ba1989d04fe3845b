// Stand-in for the ad SDK's ad view base. No ad service behind it: sendADRequest logs the request and reports that no
// ad came (onError) on the main Looper. An ad handed to requestADFinish is shown in the front web view.
package com.jallatix.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import java.util.LinkedList;
import java.util.Queue;

public class JallaTixAdBaseView extends FrameLayout {
	protected boolean mShowCloseBtn;
	protected int mRealWidth;
	protected int mRealHeight;
	protected int mAdWidth;
	protected int mAdHeight;
	protected int mDisplayType;
	protected long mContentType;
	protected int mActionType;
	/** As Configuration.orientation: 2 is landscape. */
	protected int mScreenOrientation;
	protected long mSdkRequestTime;
	protected int mImpressionTimeout;
	protected JallaTixAdEventListener mListener;
	protected Object lpgActionCallback;
	protected Object actionCallback;
	protected Queue<JallaTixAction> actionQueue;
	protected WebViewClient webClient;
	protected ViewSwitcher viewSwitcher;
	protected WebView frontWebView;
	protected WebView backWebView;
	protected Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public JallaTixAdBaseView(Context context, int width, int height) {
		this(context, width, height, (byte) 0);
	}

	public JallaTixAdBaseView(Context context, int width, int height, byte displayTime) {
		super(context);
		this.context = context;
		this.mImpressionTimeout = displayTime;
		this.mScreenOrientation = context.getResources().getConfiguration().orientation;
	}

	public JallaTixAdBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.mScreenOrientation = context.getResources().getConfiguration().orientation;
	}

	protected void initJallaTixAdView(Context context) {
		actionQueue = new LinkedList<JallaTixAction>();
		webClient = new WebViewClient();
		frontWebView = new WebView(context);
		backWebView = new WebView(context);
		frontWebView.setWebViewClient(webClient);
		backWebView.setWebViewClient(webClient);
		viewSwitcher = new ViewSwitcher(context);
		viewSwitcher.addView(frontWebView);
		viewSwitcher.addView(backWebView);
		addView(viewSwitcher);
	}

	protected void setAdEventListener(JallaTixAdEventListener listener) {
		this.mListener = listener;
	}

	protected void sendADRequest() {
		mSdkRequestTime = System.currentTimeMillis() / 1000;
		Log.i("JallaTix", "ad request: display " + mDisplayType + ", content " + mContentType + ", action "
				+ mActionType + ", " + mAdWidth + "x" + mAdHeight + "; no ad service, no ad");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onError(JallaTixAdBaseView.this);
				}
			}
		});
	}

	protected void requestADFinish(JallaTixAction action) {
		if (frontWebView == null) {
			return;
		}
		String html = replaceSDKParam(action.result.getString("BannerHTML"));
		frontWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		if (mListener != null) {
			mListener.onShow(this);
		}
	}

	protected String replaceSDKParam(String source) {
		return source;
	}

	protected String getCustomData() {
		return "";
	}

	public void setWindowColor(String color) {
		setBackgroundColor(Color.parseColor(color));
	}

	int getAdViewWidth() {
		return mRealWidth;
	}

	int getAdViewHeight() {
		return mRealHeight;
	}

	void release() {
		mainHandler.removeCallbacksAndMessages(null);
		if (mListener != null) {
			mListener.onClose(this);
		}
		mListener = null;
		if (actionQueue != null) {
			actionQueue.clear();
		}
		if (frontWebView != null) {
			frontWebView.destroy();
			frontWebView = null;
		}
		if (backWebView != null) {
			backWebView.destroy();
			backWebView = null;
		}
	}

	public void destoryAdView() {
		release();
	}
}
