/*
 * Posted by fetchUserInfo for any reply code other than 0, 4 and 2; passes the reply's message
 * field to otherdata().
 */
package com.rd.user;

import com.rd.model.UserInfoLoadListener;
import com.rd.net2.SafeJsonObject;

final class LoginFailureRunnable implements Runnable {
    final UserInfoLoadListener listener;
    final SafeJsonObject json;

    LoginFailureRunnable(UserInfoLoadListener listener, SafeJsonObject json) {
        this.listener = listener;
        this.json = json;
    }

    public void run() {
        listener.otherdata(json.optString("message"));
    }
}
