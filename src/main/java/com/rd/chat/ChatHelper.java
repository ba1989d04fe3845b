/*
 * Provides one shared chat helper built on BaseChatHelper. init creates the instance on first use
 * and initializes it with a context, and the base class then calls the overridden hooks for the
 * user manager, the call receiver and the notification listeners. Contacts are kept in a static
 * map that is loaded from UserManager storage only once a user is logged in, and dropped when
 * logout succeeds. Notifications show the sender and a message digest, and tapping one opens
 * ChatActivity with extras that choose a one-to-one or group chat.
 */
package com.rd.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.rd.dialog.ErrorLogger;

import java.util.Map;

public final class ChatHelper extends BaseChatHelper {
	/**
	 * Created by getInstance on first use and returned from then on.
	 */
	private static ChatHelper instance;
	/**
	 * Shared by every caller; null means not loaded yet, and it stays null while no user is logged
	 * in.
	 */
	private static Map<String, User> users = null;
	private CallReceiver callReceiver;

	public static void init(Context ctx) {
		getInstance().initialize(ctx);
	}

	public static ChatHelper getInstance() {
		if (instance == null) {
			instance = new ChatHelper();
		}
		return instance;
	}
	public final void setSoundAndVibrate(boolean k) {
		if (this.chatManager != null) {
			this.chatManager.setSoundAndVibrateEnabled(k);
			// Reads back the value the manager now holds and copies it into the SDK chat options,
			// so both settings agree.
			boolean m = this.chatManager.isSoundAndVibrateEnabled();
			EMChatManager.getInstance().getChatOptions()
					.setNotifyBySoundAndVibrate(m);
		}
	}

	@Override
	protected final void onInit() {
		super.onInit();
	}
	@Override
	protected final void onStart() {
	}

	@Override
	protected final void onStop() {
	}

	@Override
	protected final void registerCallReceiver() {
		super.registerCallReceiver();
		IntentFilter filter_call = new IntentFilter(EMChatManager
				.getInstance().getIncomingCallBroadcastAction());
		// The receiver object is created once and reused on later registrations.
		if (this.callReceiver == null) {
			this.callReceiver = new CallReceiver();
		}
		this.appContext.registerReceiver(this.callReceiver, filter_call);
	}
	@Override
	protected final ChatManager createUserManager() {
		return new UserManager(appContext);
	}

	public final UserManager getUserManager() {
		// The cast holds only while chatManager is the UserManager built by createUserManager.
		return (UserManager) this.chatManager;
	}

	public final Map<String, User> getUsers() {
		if ((getLoginUser() != null) && (users == null)) {
			users = UserManager.loadUsers();
		}
		return users;
	}

	public static void addUser(User u) {
		if (u != null) {
			UserManager.saveUser(u);
		}
	}
	@Override
	public final boolean isConnected() {
		boolean k = false;
		try {
			// Any exception from the base check is logged, and the method then reports not
			// connected.
			k = super.isConnected();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return k;
	}

	@Override
	public final void logout(final EMCallBack cb) {
		// cb receives the error, progress and success. Stored user data is cleared before
		// cb.onSuccess runs.
		super.logout(new EMCallBack() {
			@Override
			public final void onError(int error, String message) {
				if (cb != null) {
					cb.onError(error, message);
				}
			}

			@Override
			public final void onProgress(int progress, String status) {
				if (cb != null) {
					cb.onProgress(progress, status);
				}
			}

			@Override
			public final void onSuccess() {
				ChatHelper.this.getUserManager().clearUsers();
				// Dropping the cache makes the next getUsers call load from storage again.
				users = null;
				if (cb != null) {
					cb.onSuccess();
				}
			}
		});
	}

	public final String getUsername() {
		return super.getLoginUser();
	}

	public final void setCurrentUser(String paramString) {
		super.saveLoginUser(paramString);
	}
	@Override
	public final void setAccountId(String account) {
		super.setAccountId(account);
	}

	@Override
	protected final OnMessageNotifyListener getMessageNotifyListener() {
		return new OnMessageNotifyListener() {
			public final String onLatestMessageNotify(EMMessage paramEMMessage,
					int paramInt1, int paramInt2) {
				return null;
			}

			public final String onNewMessageNotify(EMMessage emm) {
				String ticker = MessageUtils.getMessageDigest(emm,
						ChatHelper.this.appContext);
				if (emm.getType() == EMMessage.Type.TXT) {
					// In text messages, bracketed tokens of two or three characters become an
					// emoticon label, so "ok[ab]" gives "ok[表情]".
					ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
				}
				return emm.getFrom() + ": " + ticker;
			}

			public final String onSetNotificationTitle(EMMessage emm) {
				return null;
			}

			public final int onSetSmallIcon(EMMessage emm) {
				return 0;
			}
		};
	}

	@Override
	protected final OnNotificationClickListener getNotificationClickListener() {
		return new OnNotificationClickListener() {
			public final Intent onNotificationClick(EMMessage emm) {
				Intent intent = new Intent(ChatHelper.this.appContext,
						ChatActivity.class);
				// One-to-one chats pass the sender as userId with chatType 1; any other chat type
				// passes the recipient as groupId with chatType 2.
				if (emm.getChatType() == EMMessage.ChatType.Chat) {
					intent.putExtra("userId", emm.getFrom());
					intent.putExtra("chatType", 1);
					return intent;
				}
				intent.putExtra("groupId", emm.getTo());
				intent.putExtra("chatType", 2);
				return intent;
			}
		};
	}

}
