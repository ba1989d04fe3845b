/*
 * Returns false, leaving messages to the Handler; runnables posted by fetchUserInfo never reach
 * it.
 */
package com.rd.user;

import android.os.Handler;
import android.os.Message;

final class LoginHandlerCallback implements Handler.Callback {
    LoginHandlerCallback() {
    }

    public boolean handleMessage(Message message) {
        return false;
    }
}
