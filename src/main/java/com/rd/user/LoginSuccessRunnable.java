/*
 * Completes a successful fetchUserInfo on the main thread. It signals the login change and hands
 * the parsed UserInfo and new-user flag to the listener. It then logs the same user into chat with
 * EMChatManager, whose result arrives in EmLoginCallback.
 */
package com.rd.user;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.rd.util.HashUtil;
import com.rd.chat.ChatHelper;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Logger2;
import com.rd.model.UserInfoLoadListener;

final class LoginSuccessRunnable implements Runnable {
    final Context context;
    final UserInfoLoadListener listener;
    final UserInfo userInfo;
    final boolean isNewUser;

    LoginSuccessRunnable(Context context, UserInfoLoadListener listener, UserInfo userInfo, boolean isNewUser) {
        this.context = context;
        this.listener = listener;
        this.userInfo = userInfo;
        this.isNewUser = isNewUser;
    }

    public void run() {
        // trigger
        AppUtils.notifyLogoutChanged(context);
        listener.getUser(userInfo, isNewUser);
        /*
	         * Login EM
			 */
        String ehUserId = userInfo.getId();
        // The chat password is the lowercased HashUtil hash of the user id, so the same id always
        // yields the same password; EmLoginCallback later stores it as the ChatHelper account id.
        String ehUserPwd = HashUtil.hash(ehUserId).toLowerCase();
        Logger2.log("UserUtils", "loginEMChat:" + ehUserId);
        if (ehUserId != null && ehUserPwd != null) {
            try {
                // If ChatHelper fails to initialise, the chat login is skipped, although the
                // listener has already been told of success.
                ChatHelper.init(context.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            EMChatManager.getInstance().login(ehUserId, ehUserPwd,
                    new EmLoginCallback(ehUserId, ehUserPwd, userInfo));
        }
    }
}
