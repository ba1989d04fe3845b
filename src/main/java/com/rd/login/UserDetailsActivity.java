/*
 * Shows the signed-in user's account page: it loads the profile by session token, fills the phone,
 * email and password rows, and lets the user bind or unbind a Weibo login through ShareSDK or open
 * screens that edit the profile, phone, email, password or score. onCreate takes the token from
 * the intent or from stored preferences, then loadUser shows a loading dialog and fetchUserInfo
 * fills the views. Once the profile is filled, third-party details are requested and answered
 * through detailsListener. bindStates keeps one bound flag per platform name and is shared by the
 * click handler, authListener and detailsListener. Child screens start with request code 101, and
 * their result codes decide in onActivityResult whether to reload the user or return to login.
 */
package com.rd.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.rd.dialog.AppConfig;
import com.rd.dialog.Dialogs;
import com.rd.dialog.StringUtils;
import com.rd.lib.ui.ExtButton;
import com.rd.model.UserInfoLoadListener;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.user.ThirdPartyBinder;
import com.rd.user.ThirdPartyBinder.BindCallback;
import com.rd.user.ThirdPartyBinder.UnbindCallback;
import com.rd.user.UserInfo;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.landerix.lib.R;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class UserDetailsActivity extends Activity implements OnClickListener {
	private View forgetPwdView;
	private ExtButton backButton;
	private TextView titleText;
	private TextView accountText;
	private CheckedTextView phoneText;
	private CheckedTextView emailText;
	private CheckedTextView passwordText;
	CheckedTextView weiboStatus;
	CheckedTextView weiboCheck;
	CheckedTextView qqCheck;
	CheckedTextView wechatCheck;
	private CheckedTextView phoneCheck;
	private CheckedTextView emailCheck;
	private CheckedTextView passwordCheck;
	private UserInfo userInfo;
	private String token;
	/**
	 * Request code passed to every startActivityForResult call here; onActivityResult compares
	 * against the literal 101, so the two must change together.
	 */
	private final int requestCode = 101;
	private Button uploadButton;
	private View passwordLayout;
	/**
	 * Login type read from the launching intent; only the value 6 changes what back navigation
	 * does.
	 */
	private int loginType = 0;

	/**
	 * Bound flag per platform name, read by both SDK listeners; get results are unboxed directly,
	 * so a name must be seeded before it is looked up.
	 */
	HashMap<String, Boolean> bindStates = new HashMap<String, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Seeds all three platform names as unbound before any listener can read the map.
		bindStates.put(SinaWeibo.NAME, false);
		bindStates.put(QQ.NAME, false);
		bindStates.put(Wechat.NAME, false);
		setContentView(R.layout.user_details_activity);
		// Initialises the SDK before any ShareSDK.getPlatform call made by clicks or listeners.
		ShareSDK.initSDK(this);
		token = getIntent().getStringExtra("会员token");
		loginType = getIntent().getIntExtra("登录类型", 0);
		phoneCheck = (CheckedTextView) findViewById(R.id.dG);
		weiboStatus = (CheckedTextView) findViewById(R.id.eR);
		passwordCheck = (CheckedTextView) findViewById(R.id.dQ);
		emailCheck = (CheckedTextView) findViewById(R.id.bp);
		forgetPwdView = findViewById(R.id.aM);
		forgetPwdView.setOnClickListener(this);
		backButton = (ExtButton) findViewById(R.id.cv);
		titleText = (TextView) findViewById(R.id.fg);
		accountText = (TextView) findViewById(R.id.aO);
		weiboCheck = (CheckedTextView) findViewById(R.id.aR);
		qqCheck = (CheckedTextView) findViewById(R.id.aQ);
		wechatCheck = (CheckedTextView) findViewById(R.id.aS);

		phoneText = (CheckedTextView) findViewById(R.id.aP);
		// INVISIBLE keeps the view's layout space, unlike GONE.
		findViewById(R.id.ee).setVisibility(View.INVISIBLE);
		emailText = (CheckedTextView) findViewById(R.id.aE);
		passwordText = (CheckedTextView) findViewById(R.id.U);
		// Uses the same id as forgetPwdView, so both fields hold the same view; fetchUserInfo
		// hides it when the user has no password.
		passwordLayout = findViewById(R.id.aM);// 密码设置图标
		findViewById(R.id.aH).setOnClickListener(this);
		findViewById(R.id.aL).setOnClickListener(this);
		findViewById(R.id.aJ).setOnClickListener(this);
		findViewById(R.id.aN).setOnClickListener(this);
		findViewById(R.id.aI).setOnClickListener(this);
		findViewById(R.id.aG).setOnClickListener(this);
		findViewById(R.id.aK).setOnClickListener(this);
		uploadButton = (Button) findViewById(R.id.aF);
		uploadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConfig appConfig = AppConfig.getInstance();
				// While an upload is in progress only a dialog is shown and the session stays;
				// otherwise the user is logged out.
				if (appConfig.isUploading()) {
					Dialogs.showTitledTwoButtonDialog(UserDetailsActivity.this, "温馨提示", "正在上传视频,请等待\n视频上传完成！", "", null, "", null);
				} else {
					UserSession.logout(UserDetailsActivity.this);
				}
			};

		});
		backButton.setOnClickListener(this);

		titleText.setText(R.string.bL);

		// Token order: the intent extra first, then the token of the stored UserInfo. With
		// neither, the activity leaves through onBackPressed, which for login type 6 also restarts
		// the main screen.
		if (!TextUtils.isEmpty(token)) {
			loadUser();
		} else {
			userInfo = UserPrefs.getInstance().loadUserInfo();
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
				token = userInfo.getToken();
				loadUser();
			} else
				onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// For login type 6 the main screen is restarted with CLEAR_TOP before finishing. Which
		// class is used depends on whether the session state is 1, and the class is looked up by
		// name; if it is missing, the exception is only printed and back proceeds normally.
		if (loginType == 6) {
			// 返回界面刷新下首页
			Intent intent2 = new Intent();
			try {
				if (UserPrefs.getInstance().getSessionState() == 1) {
					intent2.setClass(UserDetailsActivity.this, Class.forName("com.landerix.kx.MainActivity"));
				} else {
					intent2.setClass(UserDetailsActivity.this, Class.forName("com.rd.kx.MainActivity"));
				}
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Runs in every case, so the activity finishes even after the main screen has been
		// started.
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from screens started here are handled: 98 returns to login and clears the
		// stack above it, 99 and 91 show a success toast and reload, 50 reloads silently, and
		// others are ignored.
		if (requestCode == 101) {
			switch (resultCode) {
			case 98: {
				Intent intent = new Intent(this, UserLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
				break;
			case 99:
				showToast("绑定手机号成功");
				loadUser();
				break;
			case 91:
				showToast("绑定邮箱成功");
				loadUser();
				break;
			case 50:
				loadUser();
			default:
				break;
			}
		}
	}

	/**
	 * Opens the loading dialog that every fetchUserInfo callback path dismisses.
	 */
	private void loadUser() {
		Dialogs.showLoading(this, "正在加载...");
		fetchUserInfo(token);
	}

	@Override
	public void onClick(View src) {
		int id = src.getId();
		// The back button works even before a user is loaded; every other row needs userInfo and
		// shows a failure toast without it.
		if (id == R.id.cv) {
			onBackPressed();
		} else {
			if (userInfo == null) {
				Dialogs.showToast(UserDetailsActivity.this, "", "获取数据失败！", 1000);
				return;
			}
			boolean handled = false;

			// In the Weibo row, checked means bound. Unbinding first marks the platform unbound
			// locally, asks the server through ThirdPartyBinder, removes the SDK authorization and
			// resets the row at once, without waiting for the server reply; an unchecked row
			// starts authorization instead.
			if (id == R.id.aL) {
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				handled = true;

				// Final copies so the anonymous callback can use them.
				final CheckedTextView weiboCheck = this.weiboCheck;
				final int username2 = R.string.bA;
				final CheckedTextView weiboStatus = this.weiboStatus;
				final Platform platform = weibo;

				if (weiboCheck.isChecked()) {
					markUnbound(platform.getName());
					ThirdPartyBinder.unbindWeibo(weibo, new UnbindCallback() {

						@Override
						public void onUnbound(int event, String result) {
							SafeJsonObject jsonObject = null;
							try {
								jsonObject = new SafeJsonObject(result);
								// The stored Weibo token is cleared only when the server result is
								// 1 and the event is 1.
								if (1 == jsonObject.getInt("result")) {
									switch (event) {
									case 1:
										weiboCheck.setText(username2);
										UserPrefs.getInstance().updateWeiboToken(event, "", "");
										break;
									default:
										break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
					// 移除新浪授权
					weibo.removeAccount(true);
					weiboStatus.setText(R.string.ai);
					weiboStatus.setChecked(true);
					weiboCheck.setText(username2);
					weiboCheck.setChecked(false);
				} else {
					authorize(weibo);
				}
			}
			// Only the Weibo branch sets handled, so its click skips this chain.
			if (!handled) {
				if (id == R.id.aK) {

					startActivity(new Intent(this, ScoreActivity.class));
				} else if (id == R.id.aH) {
					Intent intent = new Intent(this, UserDetailsInfo.class);
					intent.putExtra("传递信息", userInfo);
					startActivityForResult(intent, requestCode);
				} else if (id == R.id.aI) {// 手机号设置
					Intent intent = new Intent(this, UserFastLogin.class);
					intent.putExtra("user_id", userInfo.getUid());
					intent.putExtra("guid", userInfo.getGuid());
					intent.putExtra("update_phone_email", 1);
					// The haspwd extra is 1 when the user has a password and 2 for any other
					// value, including 0.
					intent.putExtra("haspwd", userInfo.getHaspwd() == 1 ? 1 : 2);
					startActivityForResult(intent, requestCode);
				} else if (id == R.id.aM) {// 修改密码
					Intent intent = new Intent(this, ForgetPwdActivity.class);
					intent.putExtra("user_id", userInfo.getUid());
					intent.putExtra("update_or_set_pwd", userInfo.getHaspwd() == 1 ? 1 : 2);
					startActivityForResult(intent, requestCode);
				} else if (id == R.id.aG) {// 邮箱设置
					// Opens the email screen only when the stored email is null or fails isEmail;
					// with a valid email the tap does nothing.
					if (userInfo.getEmail() == null || !StringUtils.isEmail(userInfo.getEmail())) {
						Intent intent = new Intent(this, UserFastLogin.class);
						intent.putExtra("user_id", userInfo.getUid());
						intent.putExtra("guid", userInfo.getGuid());
						intent.putExtra("update_phone_email", 2);
						intent.putExtra("haspwd", userInfo.getHaspwd() == 1 ? 1 : 2);
						startActivityForResult(intent, requestCode);
					}
				}
			}
		}
	}

	/** 平台授权 */
	private void authorize(Platform plat) {
		// Dropping any cached authorization first makes showUser run a fresh login; the result
		// arrives in authListener.
		plat.removeAccount(true);
		plat.setPlatformActionListener(authListener);
		plat.showUser(null);
	}

	private PlatformActionListener authListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable arg2) {
			Log.e("onError--授权-", "........" + platform.getName());
		}

		@Override
		public void onComplete(final Platform platform, int action, HashMap<String, Object> arg2) {
			Log.e("oncomple--授权-", "........" + platform.getName());

			// Acts only when the platform is not already marked bound. Only Weibo gets a row
			// update and a server bind below; other platforms get just followOfficialAccounts.
			if (!bindStates.get(platform.getName())) {
				// 授权成功
				ThirdPartyBinder.followOfficialAccounts(platform);
				if (TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
					final CheckedTextView weiboCheck = UserDetailsActivity.this.weiboCheck;
					final int username = R.string.bA;
					final CheckedTextView weiboStatus = UserDetailsActivity.this.weiboStatus;
					if (platform.isValid()) {
						// After a 500 ms delay the row shows the SDK user name and bindWeibo runs;
						// the Runnable is posted through the view, so these view updates run on
						// the UI thread.
						weiboCheck.postDelayed(new Runnable() {
							@Override
							public void run() {
								weiboCheck.setText(platform.getDb().getUserName());
								weiboCheck.setChecked(true);
								ThirdPartyBinder.bindWeibo(platform, new BindCallback() {

									@Override
									public void onBound(int event, String result) {
										// With result 1, the platform name picks the toast text
										// and the SDK token is saved with the user id, or with
										// unionid for Wechat. Any other result returns before any
										// toast or flag change. A JSON error still shows a failure
										// toast and continues to the flag update.
										String tips = "";
										SafeJsonObject jsonObject = null;
										try {
											jsonObject = new SafeJsonObject(result);
											if (1 == jsonObject.getInt("result")) {
												String data = platform.getDb().getUserId();
												if (TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
													tips = "新浪微博";
												} else if (TextUtils.equals(platform.getName(), QQ.NAME)) {
													tips = "QQ";
												} else if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
													data = platform.getDb().get("unionid");
													tips = "微信";
												} else {
													return;
												}
												tips += "绑定成功！";
												UserPrefs.getInstance().updateWeiboToken(event, platform.getDb().getToken(), data);
											} else {
												jsonObject.getString("data");
												return;
											}
										} catch (JSONException e) {
											tips = "绑定失败!!";
											e.printStackTrace();
										}
										Dialogs.showToast(UserDetailsActivity.this, null, tips, 1000);

										// Event codes map to platforms as 1 Weibo, 3 QQ and 4
										// Wechat. A flag only flips from false to true, so a
										// repeated event changes nothing.
										if (!bindStates.get(SinaWeibo.NAME) && event == 1) {
											markBound(SinaWeibo.NAME);
										} else if (!bindStates.get(QQ.NAME) && event == 3) {
											markBound(QQ.NAME);
										} else if (!bindStates.get(Wechat.NAME) && event == 4) {
											markBound(Wechat.NAME);
										}
									}
								});
								weiboStatus.setText(R.string.bG);
								weiboStatus.setChecked(false);
							}
						}, 500);

					} else {
						// An invalid platform after authorization resets the row to unbound and
						// drops the cached authorization.
						weiboCheck.setChecked(false);
						weiboCheck.setText(username);
						weiboStatus.setText(R.string.ai);
						weiboStatus.setChecked(true);
						platform.removeAccount(true);
						markUnbound(platform.getName());

					}
				}
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Log.e("onCancel--授权-", "........" + platform.getName());
		}
	};

	void markBound(String name) {
		bindStates.put(name, true);
	}

	void markUnbound(String name) {
		bindStates.put(name, false);
	}

	/**
	 * Handles the details request sent by fetchUserInfo. On error it marks the platform unbound,
	 * refreshes the row from the cached SDK authorization and then calls authorize, so a failed
	 * lookup starts a new login.
	 */
	private PlatformActionListener detailsListener = new PlatformActionListener() {

		@Override
		public void onError(final Platform platform, int action, Throwable t) {
			Log.e("UserDetailsActivity", platform + ".getThirdPartyPlatformDetails.onError.." + t.getMessage());
			markUnbound(platform.getName());
			if (TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
				// The Weibo row changes are posted with runOnUiThread and read the platform state
				// again when they run.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Platform p = ShareSDK.getPlatform(SinaWeibo.NAME);
						if (p.isValid()) {
							weiboCheck.setText(p.getDb().getUserName());
							weiboCheck.setChecked(true);
							weiboStatus.setText(R.string.bG);
							weiboStatus.setChecked(false);
						} else {
							weiboCheck.setChecked(false);
							weiboCheck.setText(R.string.bA);
							weiboStatus.setText(R.string.ai);
							weiboStatus.setChecked(true);

						}
					}
				});

			} else if (TextUtils.equals(platform.getName(), QQ.NAME)) {
				qqCheck.setEnabled(true);
			} else if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
				wechatCheck.setEnabled(true);
			}
			authorize(platform);
		}

		@Override
		public void onComplete(final Platform platform, int action, HashMap<String, Object> arg2) {
			if (arg2 != null) {
				if (arg2.entrySet() != null)
					Log.e("UserDetailsActivity", "getThirdPartyPlatformDetails onComplete," + platform.getName() + "," + Arrays.toString(arg2.entrySet()
							.toArray()));
			}
			// Only Weibo is marked bound here; QQ and Wechat only have their row text refreshed
			// from SDK validity.
			if (TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
				markBound(platform.getName());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Platform p = ShareSDK.getPlatform(SinaWeibo.NAME);
						if (p.isValid()) {
							weiboCheck.setText(p.getDb().getUserName());
							weiboCheck.setChecked(true);
							weiboStatus.setText(R.string.bG);
							weiboStatus.setChecked(false);
						} else {
							weiboCheck.setChecked(false);
							weiboCheck.setText(R.string.bA);
							weiboStatus.setText(R.string.ai);
							weiboStatus.setChecked(true);

						}
					}
				});

			} else if (TextUtils.equals(platform.getName(), QQ.NAME)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Platform p = ShareSDK.getPlatform(QQ.NAME);
						if (p.isValid()) {
							qqCheck.setText(p.getDb().getUserName());
							qqCheck.setChecked(true);
						} else {
							qqCheck.setChecked(false);
							qqCheck.setText(R.string.bj);
						}
					}
				});
			} else if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Platform p = ShareSDK.getPlatform(Wechat.NAME);
						if (p.isValid()) {
							wechatCheck.setText(p.getDb().getUserName());
							wechatCheck.setChecked(true);
						} else {
							wechatCheck.setChecked(false);
							wechatCheck.setText(R.string.bR);
						}
					}
				});
			}
			// Runs for every platform name, including ones matched by no branch above.
			Dialogs.dismissLoading();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Log.e("UserDetailsActivity", platform + ".getThirdPartyPlatformDetails.onCancel..");
			// Cancelling marks the platform unbound and re-enables its row without starting a new
			// authorization.
			markUnbound(platform.getName());
			if (TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
				weiboCheck.setEnabled(true);
			} else if (TextUtils.equals(platform.getName(), QQ.NAME)) {
				qqCheck.setEnabled(true);
			} else if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
				wechatCheck.setEnabled(true);
			}
		}
	};

	/**
	 * On result 1, the data field becomes the new token on userInfo and in the token field, and
	 * the profile is fetched again with it. Any other result dismisses the dialog and toasts the
	 * data text. userInfo must already be set, because its setter is called directly.
	 */
	private TextResponseHandler userInfoCallback = new TextResponseHandler() {

		@Override
		public void onSuccess(String response) {
			if (!TextUtils.isEmpty(response))
				try {
					SafeJsonObject jsonObject = new SafeJsonObject(response);
					if (1 == jsonObject.getInt("result")) {
						userInfo.setToken(jsonObject.getString("data"));
						token = userInfo.getToken();
						fetchUserInfo(userInfo.getToken());
					} else {
						Dialogs.dismissLoading();
						showToast(jsonObject.optString("data"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Dialogs.dismissLoading();
				}

		}

		@Override
		public void onFailure(Throwable e) {

			Dialogs.dismissLoading();
		}

	};

	/**
	 * Each callback path dismisses the loading dialog: otherdata also toasts the message, getUser
	 * fills the views, onTokenFailed clears the session, and error does nothing more.
	 */
	private void fetchUserInfo(String token) {
		UserSession.fetchUserInfo(this, token, new UserInfoLoadListener() {

			@Override
			public void otherdata(String data) {
				Dialogs.dismissLoading();
				showToast(data);
			}

			@Override
			public void getUser(UserInfo user, boolean isNewUser) {
				userInfo = user;
				// A haspwd of 0 hides the password row; any other value shows it.
				if (userInfo.getHaspwd() == 0) {// 隐藏密码
					passwordLayout.setVisibility(View.GONE);
				} else {
					passwordLayout.setVisibility(View.VISIBLE);
				}
				Dialogs.dismissLoading();
				// Keeps the field in step with the token the server returned, so later reloads use
				// it.
				UserDetailsActivity.this.token = userInfo.getToken();
				accountText.setText(StringUtils.toDisplayName(userInfo.getUname()));
				String mobile = userInfo.getPhone();
				// A valid phone shows the formatted number with the check off; otherwise
				// placeholder text is shown with the check on.
				if (StringUtils.isPhoneNumber(mobile)) {
					phoneText.setText(StringUtils.formatPhoneNumber(mobile));
					phoneCheck.setText(R.string.bH);
					phoneCheck.setChecked(false);
				} else {
					phoneText.setText(R.string.ak);
					phoneCheck.setText(R.string.ai);
					phoneCheck.setChecked(true);
				}
				String email = userInfo.getEmail();
				// A valid email hides the check view; otherwise the check is shown, switched on,
				// next to placeholder text.
				if (StringUtils.isEmail(email)) {
					emailText.setText(email);
					emailCheck.setVisibility(View.GONE);
				} else {
					emailCheck.setVisibility(View.VISIBLE);
					emailText.setText(R.string.aj);
					emailCheck.setChecked(true);
				}

				int hasPassword = userInfo.getHaspwd();
				// The password check is always on; only the text depends on whether haspwd is 1.
				passwordCheck.setChecked(true);
				if (hasPassword == 1) {
					passwordText.setText(R.string.bI);
					passwordCheck.setText(R.string.bI);
				} else {
					passwordText.setText(R.string.by);
					passwordCheck.setText(R.string.by);
				}

				// Starts the third-party lookup whose answer goes to detailsListener.
				UserSession.loginSinaWeibo(userInfo, detailsListener);// 获取三方信息
				if (isNewUser)
					Dialogs.dismissLoading();
			}

			@Override
			public void onTokenFailed() {
				Dialogs.dismissLoading();
				UserSession.clearSession(UserDetailsActivity.this, true);

			}

			@Override
			public void error() {

				Dialogs.dismissLoading();
			}
		});

	}

	private void showToast(String info) {
		// A null or empty message is replaced by a generic failure text, shown for 1000 ms.
		Dialogs.showToast(UserDetailsActivity.this, "", TextUtils.isEmpty(info) ? "获取数据失败" : info, 1000);
	}
}
