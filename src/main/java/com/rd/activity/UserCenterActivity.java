/*
 * Shows one user's profile card for the guid passed in the intent. It asks
 * UserSession.openUserCenter for the data, and userInfoCallback fills in the nickname, sex,
 * summary, counts and a round avatar from the JSON reply. Any failure, whether a bad result code,
 * unreadable JSON or a network error, ends in a toast and leaves the views empty.
 */
package com.rd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.dialog.AppUtils;
import com.rd.image.ImageLoader2;
import com.rd.lib.ui.ExtButton;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.user.UserSession;
import com.landerix.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's details (the web pages' DetailsInfo): the user center card of the guid handed in.
 */
public class UserCenterActivity extends Activity {
	private TextView nicknameView;
	private TextView sexView;
	private TextView summaryView;
	private TextView countsView;
	private ImageView avatarView;
	private ImageLoader2 avatarLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);

		// The extra's key is that literal string, so callers must put the guid under exactly this
		// key.
		String guid = getIntent().getStringExtra(
				"点击头像。获取作者的相关视频,传递用户的guid,localactivity,fansActivty,usercenterActivity专用");
		// A missing or empty guid closes the screen before any view is set up or any request is
		// made.
		if (TextUtils.isEmpty(guid)) {
			AppUtils.showToast(this, "无法获取该用户信息");
			finish();
			return;
		}

		((TextView) findViewById(R.id.title)).setText("详细资料");
		ExtButton backButton = (ExtButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		avatarView = (ImageView) findViewById(R.id.user_center_avatar);
		nicknameView = (TextView) findViewById(R.id.user_center_nickname);
		sexView = (TextView) findViewById(R.id.user_center_sex);
		summaryView = (TextView) findViewById(R.id.user_center_summary);
		countsView = (TextView) findViewById(R.id.user_center_counts);

		// Avatars are loaded at 56 by 56, cropped to a circle, with a default head shown while
		// loading.
		avatarLoader = new ImageLoader2(this, 56, 56);
		avatarLoader.setCircle();
		avatarLoader.setLoadingImage(R.drawable.main_video_head_def);

		// userInfoCallback is a field initializer, so it already exists when it is passed here.
		UserSession.openUserCenter(this, userInfoCallback, guid);
	}

	@Override
	public void onDestroy() {
		// Asks HttpUtil to cancel the requests tied to this activity before it is torn down.
		HttpUtil.cancelRequests(this);
		super.onDestroy();
	}

	private TextResponseHandler userInfoCallback = new TextResponseHandler() {

		@Override
		public void onSuccess(String content) {
			try {
				SafeJsonObject json = new SafeJsonObject(content);
				// Only result 1 counts as success. Otherwise the data field is shown as the
				// message, or the fallback text when it is absent.
				if (1 != json.getInt("result")) {
					AppUtils.showToast(UserCenterActivity.this, json.optString("data", "获取数据失败"));
					return;
				}
				// A missing data or currentuser object throws JSONException and lands in the
				// generic toast.
				JSONObject user = json.getJSONObject("data").getJSONObject("currentuser");
				nicknameView.setText(user.optString("nickname"));
				// Sex 0 shows 男 and any other value shows 女; a missing field reads as 0.
				sexView.setText(user.optInt("sex") == 0 ? "男" : "女");
				summaryView.setText(user.optString("summary"));
				// Missing counts read as 0, giving "视频 0  关注 0  粉丝 0".
				countsView.setText("视频 " + user.optInt("videocount") + "  关注 " + user.optInt("idolcount")
						+ "  粉丝 " + user.optInt("fanscount"));
				avatarLoader.display(user.optString("avatar"), avatarView);
			} catch (JSONException e) {
				AppUtils.showToast(UserCenterActivity.this, "获取数据失败");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			AppUtils.showToast(UserCenterActivity.this, "获取数据失败");
		}
	};
}
