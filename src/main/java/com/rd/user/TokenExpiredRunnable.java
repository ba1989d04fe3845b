/*
 * Runs on the main thread when FetchUserRunnable gets code 4. It shows the reply's message field,
 * then calls onTokenFailed(), which clears the local session in autoLoginThen's listener.
 */
package com.rd.user;

import android.content.Context;

import com.rd.dialog.AppUtils;
import com.rd.model.UserInfoLoadListener;
import com.rd.net2.SafeJsonObject;

final class TokenExpiredRunnable implements Runnable {
    final Context context;
    final SafeJsonObject json;
    final UserInfoLoadListener listener;

    TokenExpiredRunnable(Context context, SafeJsonObject json, UserInfoLoadListener listener) {
        this.context = context;
        this.json = json;
        this.listener = listener;
    }

    public void run() {
        AppUtils.showMessage(context, json.optString("message"));
        listener.onTokenFailed();
    }
}
