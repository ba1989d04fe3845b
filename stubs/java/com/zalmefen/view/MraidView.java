// Stand-in for the ad SDK's MRAID view: a WebView that shows the ad's page or HTML and tells its listener it is ready
// once asked to load; it keeps the size limits and video times it is given. No MRAID bridge behind it.
package com.zalmefen.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdContants;

public class MraidView extends WebView {

	public interface MraidViewListener {
		void handleRequest(String url);

		boolean onEventFired();

		boolean onExpand();

		boolean onExpandClose();

		boolean onReady();

		boolean onResize();

		boolean onResizeCloseAfter();

		boolean onResizeCloseBefore();

		boolean onError();
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final IAdApplicationContext adContext;
	private MraidViewListener listener;
	private int maxWidth;
	private int maxHeight;
	private double playheadTime;
	private double duration;

	public MraidView(Context context, IAdApplicationContext adContext) {
		super(context);
		this.adContext = adContext;
		getSettings().setJavaScriptEnabled(true);
	}

	public void setListener(MraidViewListener listener) {
		this.listener = listener;
	}

	public void setMaxSize(int width, int height) {
		this.maxWidth = width;
		this.maxHeight = height;
	}

	/** May be called from any thread: the page is loaded on the main thread. */
	@Override
	public void loadUrl(final String url) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MraidView.super.loadUrl(url);
				if (!url.startsWith("javascript:")) {
					reportReady();
				}
			}
		});
	}

	public void loadContent(String html) {
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		reportReady();
	}

	private void reportReady() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReady();
				}
			}
		});
	}

	public void injectJavaScript(String script) {
		loadUrl("javascript:" + script);
	}

	public void resize(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	public void close() {
		setVisibility(View.GONE);
	}

	public void hide(IAdContants.MessageSender sender) {
		setVisibility(View.INVISIBLE);
	}

	public void show(IAdContants.MessageSender sender) {
		setVisibility(View.VISIBLE);
	}

	public void setVideoAdPlayheadTime(double time) {
		this.playheadTime = time;
	}

	public void setVideoAdDuration(double duration) {
		this.duration = duration;
	}

	public void dispose() {
		mainHandler.removeCallbacksAndMessages(null);
		listener = null;
		destroy();
	}
}
