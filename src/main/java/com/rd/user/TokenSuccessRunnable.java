/*
 * Reports a valid token as getUser(null, false); no UserInfo is parsed on this path, so listeners
 * receive null.
 */
package com.rd.user;

import com.rd.model.UserInfoLoadListener;

final class TokenSuccessRunnable implements Runnable {
    final UserInfoLoadListener listener;

    TokenSuccessRunnable(UserInfoLoadListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.getUser(null, false);
    }
}
