/*
 * Shows the nearby feed in an RdWebView that needs a location before WebUtils.nearbylist() is
 * loaded, and asks AppLifecycle for one when it is missing. Page JavaScript calls the IJSFindNear
 * bridge. For comment, share and like, the bridge stores the video id in pendingUrl and goes
 * through doComment, doShare or doZan. These act at once for a logged-in user; otherwise they
 * record the action in AppConfig and show a login prompt first. onActivityResult replays the
 * recorded action when request and result code are both 20, reusing pendingUrl.
 */
package com.landerix.kx;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.rd.activity.CommentPanel;
import com.rd.dialog.ActionType;
import com.rd.dialog.AppConfig;
import com.rd.dialog.AppLifecycle;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.location.LocationHelper;
import com.rd.model.ActionInfo;
import com.rd.model.IVideoItemInfo;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.net2.VideoApi;
import com.rd.ui.RdWebView;
import com.rd.user.UserPrefs;
import com.rd.web.IJSFindNear;
import com.rd.web.WebUtils;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;

import org.json.JSONException;

/**
 * 附近
 * 
 */

public class MenuNearFragment extends Fragment {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	Context context;

	private CommentPanel adapter;
	private Activity activity;

	/**
	 * Title handed to the comment panel next to the video id; the shown code leaves it at its
	 * empty initial value.
	 */
	private String pendingTitle = "";
	/**
	 * Video id from the last comment, share or like call made by the page; the replay in
	 * onActivityResult reads it again, so it must still hold that id.
	 */
	private String pendingUrl = "";

	/**
	 * Bridge methods are called on a background thread; ZanList posts its activity start to the UI
	 * thread, and doComment reaches the panel through showPingList for the same reason.
	 */
	private IJSFindNear jsBridge = (new IJSFindNear() {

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
		public void PingList(String videoid) {

			// 评论列表

			pendingUrl = videoid;
			// pendingUrl is set first because doComment, and any replay after login, read the id
			// from that field.
			doComment();
		}

		@Override
		@JavascriptInterface
		public void ShareVideo(String videoid) {

			// 分享
			pendingUrl = videoid;
			doShare();

		}

		@Override
		@JavascriptInterface
		public void ZanList(final String url) {

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Intent intent = new Intent(activity, KxZanListActivity.class);
					intent.putExtra("zanlisturl", url);
					startActivity(intent);
				}
			});

		}

		@Override
		@JavascriptInterface
		public void ZanVideo(String videoid) {

			pendingUrl = videoid;
			doZan();

		}

	});

	private RdWebView webView;

	/**
	 * Returns false before onCreateView has built the panel; otherwise returns the panel's
	 * dismissIfShowing result.
	 */
	public boolean canGoBack() {

		if (adapter != null) {
			return adapter.dismissIfShowing();
		}

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();
		activity = getActivity();
		adapter = new CommentPanel(activity);

		View contentView = inflater.inflate(R.layout.menu_find_near_layout, container, false);

		webView = (RdWebView) contentView.findViewById(R.id.menu_near_webview);

		webView.setJsInterface(jsBridge);
		// Unlike the dynamic feed, this refresh does not set the spinner itself, and it loads the
		// full list URL again rather than reloading.
		webView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				if (AppLifecycle.isLocationMissing()) {
					AppLifecycle.requestLocation(locationListener);
				} else {
					webView.loadPage(WebUtils.nearbylist());
				}
			}

		});

		// Loads once when the view is created, so later resumes only resume the WebView and never
		// reload the list.
		if (AppLifecycle.isLocationMissing()) {
			AppLifecycle.requestLocation(locationListener);
		} else {
			webView.loadPage(WebUtils.nearbylist());
		}

		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When logged out, records ZAN in AppConfig so onActivityResult can resume the like after
	 * login, and shows a prompt whose click handler sends the like with pendingUrl.
	 */
	private void doZan() {
		UserPrefs.getInstance();
		if (!UserPrefs.isLoggedIn()) {
			AppConfig.setActionInfo(new ActionInfo(ActionType.ZAN, null, -1));
			Dialogs.showPromptDialog(getActivity(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					requestZan(pendingUrl);
				}
			});
		} else {
			requestZan(pendingUrl);
		}
	}

	private void requestZan(String videoId) {

		// On code 0 with a data field, the data string is toasted if non-empty, and the whole
		// response is passed to the page's getguid function.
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
						// Backslashes are doubled before quotes and newlines are escaped, so a
						// quote in the response becomes \' and not \\', and the page gets the
						// exact response text.
						webView.loadPage("javascript:getguid('" + escaped + "')");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, videoId);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both codes must be 20, or the result is ignored. The switch replays the action that
		// doComment, doZan or doShare stored in AppConfig while logged out; a logged-in user goes
		// straight through.
		if (requestCode == 20 && resultCode == 20) {

			ActionInfo actionInfo = AppConfig.getActionInfo();
			switch (actionInfo.getAction()) {
			case CMT:
				doComment();
				break;
			case ZAN:
				doZan();
				break;
			case SHARE:
				doShare();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same login gate as doZan, recording CMT so the comment panel can be reopened after login.
	 */
	private void doComment() {
		UserPrefs.getInstance();
		if (!UserPrefs.isLoggedIn()) { // not login
			AppConfig.setActionInfo(new ActionInfo(ActionType.CMT, null, -1));
			Dialogs.showPromptDialog(getActivity(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface animation, int which) {
					showPingList();
				}
			});
		} else {// login
			showPingList();
		}
	}

	private void showPingList() {

		// Posted to the UI thread because this is reached from a bridge call; setIds runs before
		// toggle so the panel opens on the chosen video.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				adapter.setIds(pendingUrl, pendingTitle);
				adapter.toggle();
			}
		});

	}

	/**
	 * After a location request it checks isLocationMissing again: if a location is still missing,
	 * it shows a failure toast and stops the spinner; otherwise it loads the nearby list. The null
	 * checks matter because onDestroyView sets webView to null.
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
					webView.loadPage(WebUtils.nearbylist());
				}
			}

		}
	};

	private void doShare() {

		UserPrefs.getInstance();
		if (!UserPrefs.isLoggedIn()) {
			// Records SHARE so onActivityResult can replay the share after login.
			AppConfig.setActionInfo(new ActionInfo(ActionType.SHARE, null, -1));
			Dialogs.showPromptDialog(getActivity(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface animation, int which) {
					shareVideo();
				}
			});
		} else {
			shareVideo();
		}

	}

	private void shareVideo() {

		// Resolves pendingUrl to a video item asynchronously, then shares it; the cast assumes the
		// loader yields a VideoItem.
		WebUtils.onPlayVideo(activity, pendingUrl, new WebUtils.Loader() {

			@Override
			public void onPlayVideo(IVideoItemInfo videoItemInfo) {

				VideoItem videoItem = (VideoItem) videoItemInfo;
				AppHelper.shareVideoItem(activity, videoItem, null);
			}
		});
	}

	@Override
	public void onDestroyView() {

		webView.destroyWebView();
		super.onDestroyView();
		// Cleared so that a location callback arriving after the view is gone skips its webView
		// work.
		webView = null;
		System.gc();
	}

	@Override
	public void onPause() {
		webView.pauseWebView();
		super.onPause();
	}

	@Override
	public void onResume() {

		webView.resumeWebView();
		super.onResume();
	}

}
