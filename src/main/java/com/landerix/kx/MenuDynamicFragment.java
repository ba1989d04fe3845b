/*
 * Shows the logged-in user's dynamic feed in an RdWebView, and swaps it for a login prompt when
 * UserPrefs reports no login. onResume sets which of the two views is visible. Once a location is
 * known, it loads WebUtils.dynamiclist() only if the WebView has no current URL; otherwise it asks
 * AppLifecycle for a location, and locationListener loads the page when the callback arrives.
 * JavaScript in the page calls back through an IJSDynamic bridge to open profiles, play or share
 * videos, toggle the comment panel, open the like list and send a like. The WebView is paused,
 * resumed and destroyed in step with the fragment's lifecycle.
 */
package com.landerix.kx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.rd.activity.CommentPanel;
import com.rd.dialog.AppLifecycle;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.location.LocationHelper;
import com.rd.login.UserLogin;
import com.rd.model.IVideoItemInfo;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.net2.VideoApi;
import com.rd.ui.RdWebView;
import com.rd.user.UserPrefs;
import com.rd.web.IJSDynamic;
import com.rd.web.WebUtils;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;

import org.json.JSONException;

/**
 * 动态
 * 
 */
public class MenuDynamicFragment extends Fragment {



	private Activity activity;
	/**
	 * Comment panel built in onCreateView; canGoBack dereferences it, so back handling must only
	 * be asked for after the view has been created.
	 */
	private CommentPanel dynamicAdapter;
	private View notLoginView;

	RdWebView webView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	};

	/**
	 * Delegates back handling to the comment panel and returns its dismissIfShowing result.
	 */
	public boolean canGoBack() {
		return dynamicAdapter.dismissIfShowing();
	}

	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();
		activity = getActivity();
		dynamicAdapter = new CommentPanel(activity);

		View contentView = inflater.inflate(R.layout.menu_dynamic_layout, container, false);

		notLoginView = contentView.findViewById(R.id.not_login_view_layout);

		webView = (RdWebView) contentView.findViewById(R.id.menu_dynamic_webview);

		// The button opens UserLogin; when the user comes back, onResume checks the login state
		// again and switches between the prompt and the feed.
		notLoginView.findViewById(R.id.not_login_layout_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent localIntent = new Intent(context, UserLogin.class);
				context.startActivity(localIntent);

			}
		});

		webView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Without a location, the refresh requests one and keeps the spinner showing;
				// locationListener then either loads the list or stops the spinner.
				if (AppLifecycle.isLocationMissing()) {
					AppLifecycle.requestLocation(locationListener);
					webView.setRefreshing(true);
				} else {
					webView.reloadPage();
				}
			}

		});

		// Bridge methods run on a background thread when page JavaScript calls them, so the ones
		// that touch views or start activities post their work to the UI thread with
		// runOnUiThread.
		webView.setJsInterface(new IJSDynamic() {
			@Override
			@JavascriptInterface
			public void UserHome(String zhuguid) {

				// 我的主页
				String uid = zhuguid;

				AppHelper.openPersonalPage(context, uid);
			}

			@Override
			@JavascriptInterface
			public void ShareVideo(String videoid) {

				// WebUtils.onPlayVideo resolves the id to a video item and calls the loader back,
				// which shares it; the cast assumes the loader yields a VideoItem.
				WebUtils.onPlayVideo(activity, videoid, new WebUtils.Loader() {

					@Override
					public void onPlayVideo(IVideoItemInfo videoItemInfo) {

						VideoItem videoItem = (VideoItem) videoItemInfo;
						AppHelper.shareVideoItem(activity, videoItem, null);
					}
				});

			}

			@Override
			@JavascriptInterface
			public void PlayVideo(String videoid) {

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
			public void PingList(final String videoid) {

				// 评论列表
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// The second id is passed empty, so the panel only gets the video id.
						dynamicAdapter.setIds(videoid, "");
						dynamicAdapter.toggle();
					}
				});
			}

			@Override
			@JavascriptInterface
			public void ZanList(final String zanlisturl) {

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(activity, KxZanListActivity.class);
						intent.putExtra("zanlisturl", zanlisturl);
						startActivity(intent);

					}
				});

			}

			@Override
			@JavascriptInterface
			public void FindUser() {

				AppUtils.openAddFriend(getActivity());
			}

			@Override
			@JavascriptInterface
			public void ZanVideo(String videoid) {

				// On code 0 with a data field, the data string is toasted if non-empty, and the
				// whole response text is handed back to the page's getguid function.
				VideoApi.likeVideoWithCallback(new TextResponseHandler() {

					@Override
					public void onSuccess(String result) {

						try {

							SafeJsonObject json = new SafeJsonObject(result);
							int code = json.getInt("code");
							if (code == 0 && json.has("data")) {
								String str = json.getString("data");
								if (!TextUtils.isEmpty(str)) {
									Dialogs.showToastDefault(getActivity(), "", str);
								}

								// escape the response so it stays inside the JS string literal
								String escaped = result.replace("\\", "\\\\").replace("'", "\\'")
										.replace("\n", "\\n").replace("\r", "\\r");
								// Backslashes are doubled before quotes and newlines are escaped,
								// so a quote in the response becomes \' and not \\'. The page
								// therefore receives the original response text as one string
								// argument.
								webView.loadPage("javascript:getguid('" + escaped + "')");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},videoid);

			}
		});

		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		System.gc();
	}

	@Override
	public void onDestroyView() {

		// Destroys the WebView before the base class tears the view down; a recreated view gets a
		// fresh WebView from onCreateView.
		webView.destroyWebView();

		super.onDestroyView();

		System.gc();
	}

	/**
	 * Shared by onResume and the refresh listener. It checks isLocationMissing again instead of
	 * the coordinates it is passed: if a location is still missing, it shows a failure toast and
	 * stops the spinner; otherwise it loads the dynamic list. The null checks cover a callback
	 * that arrives when webView was never assigned.
	 */
	private LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {
		@Override
		public void onLocation(double latitude, double longitude, String city) {

			if (AppLifecycle.isLocationMissing()) {
				AppUtils.showToast(getActivity(), "获取地理位置失败");
				if (webView != null) {
					webView.setRefreshing(false);
				}

			} else {
				if (webView != null) {
					webView.loadPage(WebUtils.dynamiclist());
				}
			}
		}
	};

	@Override
	public void onPause() {
		webView.pauseWebView();
		super.onPause();
	}

	@Override
	public void onResume() {

		UserPrefs.getInstance();
		// Login state is read on every resume, so returning from UserLogin shows the feed without
		// recreating the fragment.
		if (UserPrefs.isLoggedIn()) {
			notLoginView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);

			if (AppLifecycle.isLocationMissing()) {
				AppLifecycle.requestLocation(locationListener);
			} else {

				// Loads only when nothing is loaded yet, so coming back to the fragment keeps the
				// current page instead of reloading it.
				if (TextUtils.isEmpty(webView.getCurrentUrl())) {
					webView.loadPage(WebUtils.dynamiclist());
				}
			}
		} else {
			notLoginView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

		// resumeWebView runs in both branches, including when the WebView is hidden for a
		// logged-out user.
		webView.resumeWebView();

		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
