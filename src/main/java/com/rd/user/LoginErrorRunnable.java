/*
 * Posted by fetchUserInfo to report an empty or unparsable token check reply through error().
 */
package com.rd.user;

import com.rd.model.UserInfoLoadListener;

final class LoginErrorRunnable implements Runnable {
    final UserInfoLoadListener listener;

    LoginErrorRunnable(UserInfoLoadListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.error();
    }
}
