/*
 * Posted by FetchUserRunnable to report an empty or unparsable token check reply through error().
 */
package com.rd.user;

import com.rd.model.UserInfoLoadListener;

final class TokenErrorRunnable implements Runnable {
    final UserInfoLoadListener listener;

    TokenErrorRunnable(UserInfoLoadListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.error();
    }
}
