/*
 * Shows one user's personal page in a web view and lets the viewer open a private chat with that
 * user. The user's guid comes from an intent extra; it is used both to build the page that is
 * loaded and to ask UserSession for the user's profile. The profile answer reaches
 * userInfoCallback, which passes the user's number, name, avatar and member flag to setChatTarget;
 * that method decides whether the chat button is shown. Calls that the page makes in JavaScript
 * arrive through jsInterface and are sent to the abstract hooks, which a subclass must implement.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.rd.chat.ChatInfoHelper;
import com.rd.chat.ChatHelper;
import com.rd.chat.ChatOpener;
import com.rd.dialog.AppUtils;
import com.rd.lib.ui.ExtButton;
import com.rd.model.IVideoItemInfo;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.ui.RdWebView;
import com.rd.user.UserSession;
import com.rd.web.IJSPersonal;
import com.rd.web.WebUtils;
import com.landerix.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PersonalActivity extends Activity {
	private RdWebView webView;
	private TextView titleView;
	private int position;
	private ExtButton actionButton;
	private CommentPanel pingHelper;

	public abstract void showZanList(String userGuid);

	public abstract void showFansList(String userGuid);

	@Override
	public void onBackPressed() {
		// A back press first closes the comment panel if it is open. Only when nothing was closed
		// is result code 11 set and the activity finished. pingHelper is still null when onCreate
		// has returned early.
		if (pingHelper != null && pingHelper.dismissIfShowing()) {
			return;
		}
		setResult(11);
		finish();
		super.onBackPressed();
	}

	private String guid;

	public abstract void onVideoSelected(IVideoItemInfo item);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);

		// The guid is required. When it is empty, a toast is shown and the method leaves before
		// the comment panel, the web view and the buttons are set up.
		guid = getIntent().getStringExtra(
				"点击头像。获取作者的相关视频,传递用户的guid,localactivity,fansActivty,usercenterActivity专用");

		if (TextUtils.isEmpty(guid)) {
			AppUtils.showToast(this, "无法获取该用户信息");
			onBackPressed();
			return;
		}
		pingHelper = new CommentPanel(this);

		// The preselected item defaults to 0 and is passed with the guid to WebUtils.personal to
		// build the page that is loaded.
		position = getIntent().getIntExtra("点击头像。进入网页默认选中项", 0);

		webView = (RdWebView) findViewById(R.id.personal_webview);
		webView.load(WebUtils.personal(guid, position));

		titleView = (TextView) findViewById(R.id.title);
		// The title bar follows the title of the loaded page.
		webView.setTitleCallback(new RdWebView.TitleCallback() {
			@Override
			public void onTitleChanged(String title) {
				titleView.setText(title);
			}
		});

		actionButton = (ExtButton) findViewById(R.id.btn_back);
		actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The chat button starts out invisible and is shown only by setChatTarget. Its click opens
		// a chat only after setChatTarget has stored a userNumber.
		chatButton = (ExtButton) findViewById(R.id.btn_right);
		chatButton.setText("私信");
		chatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!TextUtils.isEmpty(userNumber))
					ChatOpener.openChat(PersonalActivity.this, userNumber);
			}
		});

		chatButton.clearCompoundDrawables();
		chatButton.setBackgroundResource(R.drawable.hx_chat);
		chatButton.setVisibility(View.INVISIBLE);
		chatButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// The profile answer comes back in userInfoCallback, which can make the chat button
		// visible.
		UserSession.openUserCenter(this, userInfoCallback, guid);

		// The JS bridge is registered before this second load, so calls from the page reach
		// jsInterface.
		webView.setJsInterface(jsInterface);
		webView.load(WebUtils.personal(guid, position));
	}

	@Override
	public void onDestroy() {
		// Pending HTTP requests tied to this activity are cancelled before teardown.
		HttpUtil.cancelRequests(this);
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

	/**
	 * Only a reply whose result is 1 is used, and the user is read from data.currentuser.
	 * nickname, number and observer are optional: a missing one gives an empty string or 0. A
	 * missing avatar throws a JSONException, which is only logged, so the chat button stays
	 * hidden. A failed request is ignored in the same way.
	 */
	private TextResponseHandler userInfoCallback = new TextResponseHandler() {

		@Override
		public void onSuccess(String content) {
			if (!TextUtils.isEmpty(content)) {
				try {
					SafeJsonObject json = new SafeJsonObject(content);
					if (1 == json.getInt("result")) {
						JSONObject user = json.getJSONObject("data")
								.getJSONObject("currentuser");
						String name = user.optString("nickname");
						String avatar = user.getString("avatar");
						String number = user.optString("number");

						boolean isMember = user.optInt("observer") == 1;
						setChatTarget(number, name, avatar, isMember);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
		}
	};
	private ExtButton chatButton;
	private String userNumber;

	/**
	 * WebView calls these bridge methods off the UI thread. Methods that lead to UI work in
	 * subclass hooks (ZanList, PingList, FansListJump) post to the UI thread; the others call
	 * straight through.
	 */
	private IJSPersonal jsInterface = new IJSPersonal() {
		@Override
		@JavascriptInterface
		public void PrivateInfo(String userGuid, String userName,
				String headUrl) {
			// The caller's details are cached for chat only while chat is connected, but the chat
			// opens whenever a guid is given.
			if (ChatHelper.getInstance().isConnected())
				ChatInfoHelper.cacheUserInfo(userGuid, userName, headUrl);
			if (!TextUtils.isEmpty(userGuid)) {
				ChatOpener.openChat(PersonalActivity.this, userGuid);
			}
		}

		@Override
		@JavascriptInterface
		public void ZanList(final String userGuid) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showZanList(userGuid);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void PlayVideo(String s) {
			// PlayVideo and ShareVideo parse the same way. They differ only in where the item
			// goes: playVideoInfo for play, onVideoSelected for share.
			WebUtils.onPlayVideo(PersonalActivity.this, s, new WebUtils.Loader() {
				@Override
				public void onPlayVideo(IVideoItemInfo info) {
					playVideoInfo(info);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void ShareVideo(String s) {
			WebUtils.onPlayVideo(PersonalActivity.this, s, new WebUtils.Loader() {
				@Override
				public void onPlayVideo(IVideoItemInfo info) {
					onVideoSelected(info);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void UserHome(String guid) {
			openUserHome(guid);
		}

		@Override
		@JavascriptInterface
		public void PingList(final String json) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The ids come from the page's JSON, tagged "RD". toggle then opens the panel,
					// or closes it if it is already open.
					pingHelper.setIds(json, "RD");
					pingHelper.toggle();
				}
			});
		}

		@Override
		@JavascriptInterface
		public void DetailsInfo(String jsonSTring) {
			// 查看详情
			Intent lIntent = new Intent(PersonalActivity.this,
					UserCenterActivity.class);
			// The raw JSON string goes under the same extra key this activity reads its guid from.
			lIntent.putExtra(
					"点击头像。获取作者的相关视频,传递用户的guid,localactivity,fansActivty,usercenterActivity专用",
					jsonSTring);
			startActivity(lIntent);
		}

		@Override
		@JavascriptInterface
		public void FindUser() {
			AppUtils.openAddFriend(PersonalActivity.this);
		}

		@Override
		@JavascriptInterface
		public void FansListJump(final String userGuid) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFansList(userGuid);
				}
			});
		}
	};

	public abstract void playVideoInfo(IVideoItemInfo info);

	public abstract void openUserHome(String uid);

	/**
	 * Does nothing while chat is not connected, so the button and userNumber keep their earlier
	 * state. When connected, a member is cached and made the chat target, and the button is shown.
	 * A non-member clears the target and hides the button; INVISIBLE keeps its layout space.
	 */
	protected final void setChatTarget(String targetNumber, String name,
			String avatar, boolean isMemberInfo) {
		if (ChatHelper.getInstance().isConnected()) {
			if (isMemberInfo) {
				ChatInfoHelper.cacheUserInfo(targetNumber, name, avatar);
				userNumber = targetNumber;
			} else {
				userNumber = null;
			}
			chatButton.setVisibility(isMemberInfo ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

}
