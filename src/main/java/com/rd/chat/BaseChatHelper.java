/*
 * initialize sets the chat SDK up once; appContext doubles as the done flag, so later calls return
 * at once. Subclass hooks run in a fixed order: createUserManager, onInit, the notification
 * options, registerCallReceiver, then onStart. The login user and account live in the chat
 * SharedPreferences. Before initialize the methods that use them write nothing and read null.
 */
package com.rd.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;

/**
 * Sets the chat SDK up once per process and keeps the chat login (user name and password) in the
 * chat preferences.
 */
public abstract class BaseChatHelper {
	private static final String KEY_USER = "login_user";
	private static final String KEY_ACCOUNT = "login_account";

	protected Context appContext;
	protected ChatManager chatManager;

	public synchronized void initialize(Context ctx) {
		if (appContext != null) {
			return;
		}
		// The application context is preferred so no activity is kept; ctx itself is used only
		// when it has none.
		appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// chatManager must exist before the options below ask it whether sound and vibration are
		// on.
		chatManager = createUserManager();
		onInit();
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotifyBySoundAndVibrate(chatManager.isSoundAndVibrateEnabled());
		options.setNotifyText(getMessageNotifyListener());
		options.setOnNotificationClickListener(getNotificationClickListener());
		registerCallReceiver();
		onStart();
	}

	protected void onInit() {
	}

	protected abstract void onStart();

	protected abstract void onStop();

	protected void registerCallReceiver() {
	}

	protected abstract ChatManager createUserManager();

	protected abstract OnMessageNotifyListener getMessageNotifyListener();

	protected abstract OnNotificationClickListener getNotificationClickListener();

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(ChatManager.PREFS, Context.MODE_PRIVATE);
	}

	/** True when the chat SDK is logged in as the user saved here. */
	public boolean isConnected() {
		String user = getLoginUser();
		// Connected only when a user is saved and the SDK's current user is that same user;
		// nothing saved means false.
		return user != null && user.equals(EMChatManager.getInstance().getCurrentUser());
	}

	public void logout(EMCallBack cb) {
		// The SDK is logged out even before initialize. The saved login and onStop happen only
		// after it, and cb is told of success straight after the call returns.
		EMChatManager.getInstance().logout();
		if (appContext != null) {
			// commit writes both removals at once, before the method returns.
			prefs().edit().remove(KEY_USER).remove(KEY_ACCOUNT).commit();
			onStop();
		}
		if (cb != null) {
			cb.onSuccess();
		}
	}

	public String getLoginUser() {
		return appContext == null ? null : prefs().getString(KEY_USER, null);
	}

	protected void saveLoginUser(String user) {
		if (appContext != null) {
			prefs().edit().putString(KEY_USER, user).commit();
		}
	}

	public void setAccountId(String account) {
		if (appContext != null) {
			prefs().edit().putString(KEY_ACCOUNT, account).commit();
		}
	}
}
