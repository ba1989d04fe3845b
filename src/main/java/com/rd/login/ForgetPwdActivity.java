/*
 * Runs one screen for three password flows, chosen by the launching intent. With no user_id it is
 * the forgotten-password flow: the user enters a phone number or email, gets a code, checks it,
 * then submits a new password. With user_id, update_or_set_pwd 1 changes the password (the old one
 * is required) and 2 sets one without it. Codes go through SMSSDK, whose callbacks are relayed to
 * smsEventHandler, or through HTTP posts whose callbacks swap the visible layout. useSmsSdk is
 * fixed when a code is requested and picks Next's path, and a successful reset or change makes
 * onBackPressed return result code 98.
 */
package com.rd.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.rd.util.HashUtil;
import com.rd.dialog.Dialogs;
import com.rd.dialog.StringUtils;
import com.rd.user.UserPrefs;
import com.rd.lib.ui.ExtButton;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.landerix.lib.R;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ForgetPwdActivity extends Activity implements OnClickListener {

	Button sendCodeButton; // 发送验证码按钮
	private EditText phoneInput; // 手机号输入框
	private Button nextButton; // 下一步按钮
	private EditText codeInput; // 验证码输入框
	private LinearLayout phoneLayout; // 输入手机号布局
	private LinearLayout resetLayout; // 重设密码布局
	private ExtButton backButton; // 后退按钮
	private TextView titleText; // 标题
	private String phoneNumber; // 电话号码或邮箱
	/**
	 * Chosen by onClick from the input's format and sent as the "select" value, so the code
	 * request and the check agree on phone (1) or email (2).
	 */
	private int sendType = 1; // 发送类型 1:手机 2:邮箱

	private EditText oldPwdInput;
	private EditText newPwdInput; // 新密码输入框
	private EditText confirmPwdInput; // 确认密码输入框

	private String userId;
	/**
	 * Holds -1 when the extra is absent; only 1 and 2 change the title, focus target and submit
	 * validation.
	 */
	private int updateMode;

	InputMethodManager inputMethodManager;

	/**
	 * Static and read from manifest meta-data in onCreate; when both are non-null, SMSSDK is
	 * initialised and its handlers are unregistered in onDestroy.
	 */
	static String appKey;
	static String appSecret;
	/**
	 * Reset to false on every phone code request and set true only when the server answers code 0
	 * with data "mob_sms" and both keys exist; Next reads it to choose SMSSDK or the HTTP check.
	 */
	boolean useSmsSdk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		userId = getIntent().getStringExtra("user_id");
		updateMode = getIntent().getIntExtra("update_or_set_pwd", -1);
		backButton = (ExtButton) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
		// 输入手机号部分
		phoneLayout = (LinearLayout) findViewById(R.id.layout_phone);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		sendCodeButton = (Button) findViewById(R.id.btn_send_code);
		codeInput = (EditText) findViewById(R.id.et_code);
		nextButton = (Button) findViewById(R.id.btn_next);
		// 重设密码部分
		resetLayout = (LinearLayout) findViewById(R.id.layout_reset);
		oldPwdInput = (EditText) findViewById(R.id.et_old_pwd);
		newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
		confirmPwdInput = (EditText) findViewById(R.id.et_confirm_pwd);
		findViewById(R.id.btn_submit_pwd).setOnClickListener(this);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// A present user_id means the user is signed in, so the phone step is hidden and the
		// password form opens at once.
		if (null != userId) {
			// 修改或设置密码
			phoneLayout.setVisibility(View.GONE);
			resetLayout.setVisibility(View.VISIBLE);
			if (updateMode == 1) {
				// 修改密码
				titleText.setText(R.string.update_password);
				oldPwdInput.setVisibility(View.VISIBLE);
				// Focus and keyboard are asked for 500 ms later, after the screen is laid out,
				// rather than inside onCreate.
				oldPwdInput.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						oldPwdInput.requestFocus();
						inputMethodManager.showSoftInput(oldPwdInput, 0);
					}
				}, 500);
			} else if (updateMode == 2) {
				// 设置密码
				titleText.setText(R.string.set_password);
				oldPwdInput.setVisibility(View.GONE);
				newPwdInput.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						newPwdInput.requestFocus();
						inputMethodManager.showSoftInput(newPwdInput, 0);
					}
				}, 500);
			}

		} else {
			// 忘记密码
			titleText.setText(R.string.forget_password);
			phoneInput.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					phoneInput.requestFocus();
					inputMethodManager.showSoftInput(phoneInput, 0);
				}
			}, 500);
		}

		sendCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Meta-data getString returns null for a missing APPKEY or APPSECRET, which turns the
		// SMSSDK path off for this screen.
		ApplicationInfo info = null;
		try {
			info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appKey = info.metaData.getString("APPKEY");
		appSecret = info.metaData.getString("APPSECRET");
		
		if (appKey != null && appSecret != null) {
			SMSSDK.initSDK(this, appKey, appSecret);
			// afterEvent packs event, result and data into arg1, arg2 and obj so smsEventHandler
			// can update the views.
			SMSSDK.registerEventHandler(new EventHandler() {
			    public void afterEvent(int event, int result, Object data) {
			    	Message msg = new Message();
			    	msg.arg1 = event;
			    	msg.arg2 = result;
			    	msg.obj = data;
			    	smsEventHandler.sendMessage(msg);
			    }
			});
		}
		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Same condition as registration in onCreate, so unregistering happens only when a handler
        // was registered.
        if (appKey != null && appSecret != null) {
        	SMSSDK.unregisterAllEventHandler();
        }
    }
	
	/**
	 * On RESULT_COMPLETE, a submit-code event opens the reset form just as verifyCallback does,
	 * and a get-code event confirms sending. Any other result treats obj as a Throwable and
	 * reports a wrong code.
	 */
	Handler smsEventHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) { // 成功
					// 验证码正确
					phoneLayout.setVisibility(View.GONE);
					resetLayout.setVisibility(View.VISIBLE);
					titleText.setText(R.string.reset_password);
					Dialogs.showToast(ForgetPwdActivity.this, "", "手机号验证正确", 1000);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功

					Dialogs.showToast(ForgetPwdActivity.this, "", "发送成功", 1000);
				}
			} else {
				((Throwable) data).printStackTrace();
				Dialogs.showToast(ForgetPwdActivity.this, "", "验证码错误", 1000);
			}
		}
	};

	/** 发送验证码后的倒计时控件更新 **/
	Handler countdownHandler = new Handler() {
		// Message what 1 carries the seconds left in obj: 42 shows "42" plus countdown_suffix, and
		// 0 re-enables the button with the resend text.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				if (Integer.parseInt(msg.obj.toString()) == 0) {
					sendCodeButton.setEnabled(true);
					sendCodeButton.setText(R.string.resend_code);
				} else {
					sendCodeButton.setText(msg.obj + getString(R.string.countdown_suffix));
				}

				break;
			default:
				break;

			}

			
		};
	};

	/** 验证手机号 回调 **/
	private TextResponseHandler verifyCallback = new TextResponseHandler() {

		@Override
		public void onSuccess(String response) {
			// Result 1 opens the reset form; any other result shows the server's data text.
			// Malformed JSON is only logged, and the screen stays as it was.
			try {
				SafeJsonObject json = new SafeJsonObject(response);
				if (1 == json.getInt("result")) {
					// 验证码正确
					phoneLayout.setVisibility(View.GONE);
					resetLayout.setVisibility(View.VISIBLE);
					titleText.setText(R.string.reset_password);
				} else {
					showToast(json.getString("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/** 重设密码回调 **/
	private TextResponseHandler resetCallback = new TextResponseHandler() {

		@Override
		public void onSuccess(String response) {
			try {
				SafeJsonObject json = new SafeJsonObject(response);
				// passwordReset is set before onBackPressed so the result code is set before the
				// activity closes. The data toast is shown on success and failure alike.
				if (1 == json.getInt("result")) {
					// 重设密码成功
					passwordReset = true;
					onBackPressed();
				}
				showToast(json.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	/**
	 * Read only by onBackPressed, and set only by the reset and change callbacks.
	 */
	private boolean passwordReset = false;

	/** 修改密码回调 */
	private TextResponseHandler updatePwdCallback = new TextResponseHandler() {

		@Override
		public void onSuccess(String response) {
			try {
				SafeJsonObject json = new SafeJsonObject(response);
				if (1 == json.getInt("result")) {
					// 修改密码成功
					passwordReset = true;
					// Stored user info is cleared before leaving, so the caller resumes with no
					// saved user.
					UserPrefs.getInstance().clearUserInfo();
					onBackPressed();
				}
				showToast(json.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_send_code) {
			// 验证手机号
			phoneNumber = StringUtils.getText(phoneInput);
			if (phoneNumber != null) {
				// Email is tested before phone, so input matching both is sent as email (type 2).
				if (StringUtils.isEmail(phoneNumber)) {
					sendType = 2;
				} else if (StringUtils.isPhone(phoneNumber)) {
					sendType = 1;
				} else {
					showToast(getString(R.string.invalid_phone_or_email));
					return;
				}
				// Phone numbers first ask the server which sender to use. Codes 1 and 2 re-enable
				// the button and show the server message without sending anything. Code 0 sends
				// through SMSSDK or the server.
				if (sendType == 1) {
					final String phone = phoneNumber;
					String url = "http://api.example/kuaixiu/openapi/user/getsendtype2";
					useSmsSdk = false;
					HttpUtil.postAsync(url, new TextResponseHandler() {

						@Override
						public void onSuccess(String response) {
							try {
								SafeJsonObject json = new SafeJsonObject(response);

								if (1 == json.getInt("code")) {
									sendCodeButton.setEnabled(true);
									Dialogs.showToast(ForgetPwdActivity.this, "", json.getString("message"), 1000);
								} else if (2 == json.getInt("code")) {
									sendCodeButton.setEnabled(true);
									Dialogs.showToast(ForgetPwdActivity.this, "", json.getString("message"), 1000);
								} else if (json.getInt("code") == 0) {
									// 服务端指定短信SDK发送且已配置时使用SMSSDK
									if ("mob_sms".equals(json.getString("data")) && appKey != null && appSecret != null) {
										useSmsSdk = true;
									} else {
										useSmsSdk = false;
									}
									
									if (useSmsSdk) {
										// The country code is fixed at 86; the result comes back
										// through smsEventHandler.
										SMSSDK.getVerificationCode("86", phone);
									} else {	
										String url1 = "http://api.example/kuaixiu/openapi/user/selectretrieve";
										// A null response handler means the reply to this send is
										// ignored.
										HttpUtil.postAsync(url1, null, new BasicNameValuePair("select", Integer.toString(1)), new BasicNameValuePair("value", phone));
										// The button stays disabled until the countdown reaches 0.
										sendCodeButton.setEnabled(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}, new BasicNameValuePair("mob", phone));
				} else {
					// Email codes skip the sender lookup and are requested from the server at once
					// with select 2.
					String url = "http://api.example/kuaixiu/openapi/user/selectretrieve";
					HttpUtil.postAsync(url, null, new BasicNameValuePair("select", Integer.toString(sendType)), new BasicNameValuePair("value", phoneNumber));
					sendCodeButton.setEnabled(false);
				}
				// 改变下一次发送验证码的时间
				Thread countdownThread = new Thread(new Runnable() {

					@Override
					public void run() {
						for (int i = 59; i >= 0; i--) {
							Message message = countdownHandler.obtainMessage();
							message.what = 1;
							message.obj = i;
							countdownHandler.sendMessage(message);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				countdownThread.start();
			}
		} else if (vid == R.id.btn_next) {
			// 下一步
			if (StringUtils.isEmpty(codeInput)) {
				showToast(getString(R.string.code_empty));
			} else {
				// The number is read again from the input, so the check uses whatever the field
				// holds now, not the value the code was sent to.
				phoneNumber = StringUtils.getText(phoneInput);
				// Uses the path chosen by the last code request; with none made, useSmsSdk is
				// false and the HTTP check is used.
				if (useSmsSdk) {
					SMSSDK.submitVerificationCode("86", phoneNumber, StringUtils.getText(codeInput));
				} else {
					String url = "http://api.example/kuaixiu/openapi/user/yanresetma";
					HttpUtil.postAsync(url, verifyCallback, new BasicNameValuePair("select", Integer.toString(sendType)), new BasicNameValuePair("value", phoneNumber), new BasicNameValuePair("verify",
					        StringUtils.getText(codeInput)));
				}
			}
		} else if (vid == R.id.btn_submit_pwd) {
			String newpwd = StringUtils.getInputText(newPwdInput);
			String confirmpwd = StringUtils.getInputText(confirmPwdInput);
			// In change and set modes, the new password must pass isValidPassword and match the
			// confirmation before the old password is looked at.
			if (updateMode == 2 || updateMode == 1) {
				if (!StringUtils.isValidPassword(newpwd)) {
					showToast(getString(R.string.invalid_password));
					return;
				}
				if (!confirmpwd.equals(newpwd)) {
					showToast(getString(R.string.password_mismatch));
					return;
				}
			}
			// When changing, an old password failing isValidPassword stops here. In every other
			// case the new password is checked, which is the only format check the
			// forgotten-password flow gets.
			if (null != userId && updateMode == 1 && !StringUtils.isValidPassword(StringUtils.getInputText(oldPwdInput))) {
				showToast(getString(R.string.invalid_old_password));
				return;
			} else if (!StringUtils.isValidPassword(newpwd)) {
				showToast(getString(R.string.invalid_password));
				return;
			}
			if (confirmpwd.equals(newpwd)) {
				// Only hashes from HashUtil.hash are posted; the password text itself is never
				// sent.
				String md5newpwd = HashUtil.hash(newpwd);
				if (null != userId) {
					// 修改或设置密码
					if (updateMode == 1) {
						// 修改密码
						String md5pwd = HashUtil.hash(StringUtils.getText(oldPwdInput));
						String url = "http://api.example/kuaixiu/openapi/user/updateuserpassword";
						// Change mode sends uid with the old and new hashes; set mode sends only
						// the new hash. Both replies go to updatePwdCallback.
						HttpUtil.postAsync(url, updatePwdCallback, new BasicNameValuePair("uid", userId), new BasicNameValuePair("password", md5pwd), new BasicNameValuePair(
						        "newpassword", md5newpwd));
					} else if (updateMode == 2) {
						// 设置密码
						String url = "http://api.example/kuaixiu/openapi/user/updateuserpassword";
						HttpUtil.postAsync(url, updatePwdCallback, new BasicNameValuePair("uid", userId), new BasicNameValuePair("newpassword", md5newpwd));
					}
				} else {
					// 忘记密码
					String url = "http://api.example/kuaixiu/openapi/user/resetpassword";
					// The reset is keyed by phoneNumber as last read from the input, not by a user
					// id.
					HttpUtil.postAsync(url, resetCallback, new BasicNameValuePair("value", phoneNumber), new BasicNameValuePair("password", md5newpwd));
				}
			} else {
				showToast(getString(R.string.password_mismatch));
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Result 98 is set only after a successful reset or change; otherwise the caller gets the
		// default result.
		if (passwordReset) {
			// 密码已修改或重设, 通知调用方
			setResult(98);
		}
		super.onBackPressed();
		finish();
	}

	private void showToast(String text) {
		// Every local message uses an empty title and a 1000 duration, matching the toasts in the
		// callbacks.
		Dialogs.showToast(this, "", text, 1000);
	}
	
	
}
