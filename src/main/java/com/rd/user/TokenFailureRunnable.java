/*
 * Posted by FetchUserRunnable for any reply code other than 0, 4 and 2; passes the reply's message
 * field to otherdata().
 */
package com.rd.user;

import com.rd.model.UserInfoLoadListener;
import com.rd.net2.SafeJsonObject;

final class TokenFailureRunnable implements Runnable {
    final UserInfoLoadListener listener;
    final SafeJsonObject json;

    TokenFailureRunnable(UserInfoLoadListener listener, SafeJsonObject json) {
        this.listener = listener;
        this.json = json;
    }

    public void run() {
        listener.otherdata(json.optString("message"));
    }
}
