/*
 * Shows a web page for the category URL from the intent and turns its JavaScript calls into native
 * actions. The page's callbacks store the chosen item string in selectedVideo and start a comment,
 * zan or share flow. With no logged-in user, each flow records its ActionType in AppConfig and
 * shows a login prompt, and onActivityResult replays that recorded action. Both the first load and
 * each swipe refresh first request a location whenever AppLifecycle says one is needed. Subclasses
 * supply navigation and playback through the abstract methods.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.rd.dialog.AppLifecycle;
import com.rd.dialog.Dialogs;
import com.rd.dialog.AppUtils;
import com.rd.dialog.ActionType;
import com.rd.dialog.AppConfig;
import com.rd.location.LocationHelper;
import com.rd.user.UserPrefs;
import com.rd.lib.ui.ExtButton;
import com.rd.model.ActionInfo;
import com.rd.model.IVideoItemInfo;
import com.rd.net2.TextResponseHandler;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.VideoApi;
import com.rd.ui.RdWebView;
import com.rd.web.IJSListVideo;
import com.rd.web.WebUtils;
import com.landerix.lib.R;

import org.json.JSONException;

/**
 * 根据分类url查询视频
 * 
 */
public abstract class ListVideoActivity extends Activity {
	private RdWebView webView;
	private CommentPanel commentDialog;
	private Activity activity;
	private TextView titleView;
	private String categoryUrl;
	private IJSListVideo jsInterface = new IJSListVideo() {

		@JavascriptInterface
		public final void PingList(String list) {
			// Kept in a shared field so the prompt callback and the replay in onActivityResult can
			// read it later.
			selectedVideo = list;
			pingList();
		}

		@JavascriptInterface
		public final void ZanList(final String guid) {
			runOnUiThread(new Runnable() {
				public void run() {
					onZanList(guid);
				}
			});
		}

		@JavascriptInterface
		public final void UserHome(String userId) {
			openUserHome(userId);
		}

		@JavascriptInterface
		public final void PlayVideo(String json) {

			// The page's JSON goes to WebUtils, which reports an IVideoItemInfo back through the
			// Loader; that item is handed to the subclass's playVideo.
			WebUtils.onPlayVideo(ListVideoActivity.this, json,
					new WebUtils.Loader() {

						@Override
						public final void onPlayVideo(IVideoItemInfo video) {
							playVideo(video);
						}
					});
		}

		@JavascriptInterface
		public final void ShareVideo(String voteId) {
			selectedVideo = voteId;
			shareVideo();
		}

		@JavascriptInterface
		public final void ZanVideo(String list) {
			selectedVideo = list;
			zanVideo();
		}
	};

	/**
	 * Answers the location request made in onCreate or on a refresh; only whether a location is
	 * still needed matters here, not the coordinates or address.
	 */
	private LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {

		@Override
		public void onLocation(double latitude, double longitude,
				String address) {
			// Location still being needed after this callback counts as failure: show a toast and
			// stop the refresh spinner. Otherwise the category URL is loaded.
			if (AppLifecycle.needsLocation()) {
				AppUtils.showToastRes(ListVideoActivity.this,
						R.string.location_failed);
				if (webView != null) {
					webView.setRefreshing(false);
				}
			} else {
				if (webView != null) {
					webView.loadUrl(categoryUrl);
				}
			}
		}
	};

	protected abstract void onZanList(final String guid);

	protected abstract void openUserHome(String userId);

	protected abstract void playVideo(IVideoItemInfo video);

	protected abstract void showVideo(IVideoItemInfo video);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_video);
		titleView = (TextView) findViewById(R.id.title);

		activity = this;
		Intent intent = getIntent();
		categoryUrl = intent.getStringExtra("类别url");
		commentDialog = new CommentPanel(activity);
		webView = (RdWebView) findViewById(R.id.web_view);
		webView.setTitleCallback(new RdWebView.TitleCallback() {

			@Override
			public final void onTitleChanged(String title) {
				titleView.setText(title);
			}
		});
		webView.setJsInterface(jsInterface);
		// When a location is needed, loading is left to locationListener, so the page is fetched
		// only after that request reports back.
		if (AppLifecycle.needsLocation()) {
			AppLifecycle.requestLocation(locationListener);
		} else {
			webView.loadUrl(categoryUrl);
		}

		ExtButton button = (ExtButton) findViewById(R.id.back_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		webView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public final void onRefresh() {
				if (AppLifecycle.needsLocation()) {
					AppLifecycle.requestLocation(locationListener);
				} else {
					webView.loadUrl(categoryUrl);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open comment panel; the activity leaves only when none was showing.
		if (!commentDialog.dismissIfShowing()) {
			super.onBackPressed();
		}
	}

	/**
	 * On a response with code 0 and a data field, any non-empty data text is shown as a toast and
	 * the whole raw response is passed to the page's getguid function, escaped by toJsString so
	 * its quotes cannot end the literal. Malformed JSON is only logged, and the page then gets
	 * nothing.
	 */
	private void fetchGuid(final String vid) {
		VideoApi.likeVideoWithCallback(new TextResponseHandler() {

			@Override
			public final void onSuccess(String response) {
				try {
					SafeJsonObject data = new SafeJsonObject(response);
					boolean success = data.getInt("code") == 0;
					if (success && data.has("data")) {
						String string = data.getString("data");
						if (!TextUtils.isEmpty(string)) {
							Dialogs.showToastDefault(ListVideoActivity.this, "",
									string);
						}
						webView.loadUrl("javascript:getguid(" + toJsString(response) + ")");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, vid);
	}

	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() * 6 + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The stored action is read back and run again only when both codes are 20. That action is
		// the one zanVideo, pingList or shareVideo saved in AppConfig before showing its prompt,
		// and it uses selectedVideo as it stands at that moment.
		if (requestCode == 20 && resultCode == 20) {
			ActionInfo value = AppConfig.getActionInfo();
			switch (value.getAction()) {
			case CMT:
				pingList();
				break;
			case ZAN:
				zanVideo();
				break;
			case SHARE:
				shareVideo();
				break;
			}
		}
	}

	private String selectedVideo = "";
	private String pendingTitle = "";

	private void zanVideo() {
		if (!UserPrefs.getInstance().isLoggedIn()) {
			// Clicking the prompt's button also runs the request, reading selectedVideo at click
			// time, so a later page call can change which item it uses.
			ActionInfo actionInfo = new ActionInfo(ActionType.ZAN, null, -1);
			AppConfig.setActionInfo(actionInfo);
			Dialogs.showPromptDialog(ListVideoActivity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int w) {
							fetchGuid(selectedVideo);
						}
					});
		} else {
			fetchGuid(selectedVideo);
		}
	}

	private void pingList() {
		if (!UserPrefs.getInstance().isLoggedIn()) {
			ActionInfo actionInfo = new ActionInfo(ActionType.CMT, null, -1);
			AppConfig.setActionInfo(actionInfo);
			Dialogs.showPromptDialog(ListVideoActivity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int w) {
							showCommentDialog();
						}
					});
		} else {
			showCommentDialog();
		}
	}

	/**
	 * Posted to the UI thread because pingList can be reached from the JavaScript bridge thread.
	 */
	private void showCommentDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				commentDialog.setIds(selectedVideo, pendingTitle);
				commentDialog.toggle();
			}
		});
	}

	private void shareVideo() {
		if (!UserPrefs.getInstance().isLoggedIn()) {
			ActionInfo actionInfo = new ActionInfo(ActionType.SHARE, null, -1);
			AppConfig.setActionInfo(actionInfo);
			Dialogs.showPromptDialog(ListVideoActivity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int w) {
							playSelectedVideo();
						}
					});
		} else {
			playSelectedVideo();
		}
	}

	/**
	 * Resolves selectedVideo through WebUtils and gives the item to showVideo, whereas the
	 * PlayVideo callback uses playVideo.
	 */
	private void playSelectedVideo() {
		WebUtils.onPlayVideo(activity, selectedVideo,
				new WebUtils.Loader() {

					@Override
					public final void onPlayVideo(IVideoItemInfo video) {
						showVideo(video);
					}
				});
	}

	@Override
	public void onDestroy() {
		commentDialog = null;
		webView.loadUrl("about:blank");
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
