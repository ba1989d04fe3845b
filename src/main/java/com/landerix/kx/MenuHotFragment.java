/*
 * Shows the hot list in an RdWebView that is loaded once when the view is created. An IJSFindHot
 * bridge lets page JavaScript open a user's page, play a video or open search. The WebView is
 * resumed, paused and destroyed alongside the fragment.
 */
package com.landerix.kx;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.rd.model.IVideoItemInfo;
import com.rd.ui.RdWebView;
import com.rd.web.IJSFindHot;
import com.rd.web.WebUtils;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;

/**
 * 热点
 * 
 */

public class MenuHotFragment extends Fragment {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	private RdWebView webView;

	/**
	 * Set in onCreateView and read by the bridge methods, so page callbacks assume the view has
	 * been created.
	 */
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();

		View contentView = inflater.inflate(R.layout.menu_find_hot_layout, container, false);

		webView = (RdWebView) contentView.findViewById(R.id.menu_hot_webview);

		// The bridge is attached before the page load so the page's scripts can reach it from the
		// start.
		webView.setJsInterface(jsBridge);

		webView.loadPage(WebUtils.hotlist());

		return contentView;
	}

	@Override
	public void onResume() {

		webView.resumeWebView();

		super.onResume();
	}

	@Override
	public void onPause() {
		webView.pauseWebView();
		super.onPause();
	}

	@Override
	public void onDestroyView() {

		// Releases the WebView together with the view; a new view builds a new WebView and loads
		// the hot list again in onCreateView.
		webView.destroyWebView();
		super.onDestroyView();

		System.gc();
	}

	/**
	 * Called from page JavaScript on a background thread; FindVideo therefore posts its activity
	 * start to the UI thread, while the other two hand the work to helpers.
	 */
	private IJSFindHot jsBridge = (new IJSFindHot() {

		@Override
		@JavascriptInterface
		public void UserHome(String zhuguid) {

			// 我的主页
			String uid = zhuguid;

			AppHelper.openPersonalPage(context, uid);

		}

		@Override
		@JavascriptInterface
		public void PlayVideo(String videoid) {

			// WebUtils.onPlayVideo turns the id into a video item and calls the loader back; the
			// cast assumes a VideoItem.
			WebUtils.onPlayVideo(getActivity(), videoid, new WebUtils.Loader() {

				@Override
				public void onPlayVideo(IVideoItemInfo videoItemInfo) {

					VideoItem videoItem = (VideoItem) videoItemInfo;
					AppHelper.openVideoDetail(context, videoItem);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void FindVideo() {

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(getActivity(), KxSearchActivity.class);
					startActivity(intent);
				}
			});
		}
	});

	@Override
	public void onDestroy() {
		super.onDestroy();

		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
