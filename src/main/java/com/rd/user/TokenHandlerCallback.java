/*
 * Returns false, leaving messages to the Handler; runnables posted by FetchUserRunnable never
 * reach it.
 */
package com.rd.user;

import android.os.Handler;
import android.os.Message;

final class TokenHandlerCallback implements Handler.Callback {
    TokenHandlerCallback() {
    }

    public boolean handleMessage(Message message) {
        return false;
    }
}
