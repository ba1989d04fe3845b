/*
 * Receives the result of the EMChatManager login that LoginSuccessRunnable starts; accountId is
 * the app user id, and hash is the lowercased HashUtil hash of that id, which served as the
 * password.
 */
package com.rd.user;

import com.easemob.EMCallBack;
import com.rd.chat.ChatHelper;
import com.rd.chat.ChatInfoHelper;
import com.rd.chat.User;
import com.rd.dialog.Logger2;

final class EmLoginCallback implements EMCallBack {

		final String accountId;
		final String hash;
		final UserInfo userInfo;
		EmLoginCallback(String accountId, String hash, UserInfo userInfo){
            this.accountId = accountId;
            this.hash = hash;
            this.userInfo = userInfo;
        }

		/**
		 * Records both values in ChatHelper, then copies the UserInfo name and avatar onto the
		 * chat user.
		 */
		public void onSuccess() {
			ChatHelper.getInstance().setCurrentUser(accountId);
			ChatHelper.getInstance().setAccountId(hash);
			User user = ChatInfoHelper.getUser(accountId);
			user.setNick(userInfo.getUname());
			user.setAvatar(userInfo.getAvstar());
		}

		public void onProgress(int progress, String status) {

		}

		public void onError(int code, String message) {
			Logger2.log("UserUtils", "Login EM failed,code:" + code + ",msg:" + message);
		}
	}
