/*
 * Checks a saved token with the server and reports the outcome to a UserInfoLoadListener through
 * Token* runnables posted to the main looper. Unlike UserSession.fetchUserInfo, it builds no
 * UserInfo: a success only stores the refreshed token and the last read id.
 * UserSession.autoLoginThen runs it on TaskExecutor.
 */
package com.rd.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rd.model.UserInfoLoadListener;
import com.rd.net2.SafeJsonObject;

import org.json.JSONException;
import org.json.JSONObject;

final class FetchUserRunnable implements Runnable {
	final Context context;
	final String token;
	final UserInfoLoadListener listener;

	FetchUserRunnable(Context context, String token, UserInfoLoadListener listener) {
		this.context = context;
		this.token = token;
		this.listener = listener;
	}

	/**
	 * checkToken waits for the HTTP reply, so run() belongs on a worker thread; an empty reply and
	 * a parse failure both end in error().
	 */
	public void run() {
		String response = UserSession.checkToken(context, token);
		if (TextUtils.isEmpty(response)) {
			new Handler(Looper.getMainLooper()).post(new TokenErrorRunnable(listener));
			return;
		}
		final String currToken = token;
		Handler handler = new Handler(Looper.getMainLooper(), new TokenHandlerCallback());
		SafeJsonObject object;
		try {
			object = new SafeJsonObject(response);
			int code = object.getInt("code");
			if (code == 0) {
				// The returned login_token replaces the stored one before success is posted.
				UserPrefs.getInstance().setToken(
						object.getString("login_token"));

				JSONObject data = object.getJSONObject("data");
				UserPrefs.getInstance()
						.setLastReadId(
								data.optString("last_read_id"));
				handler.post(new TokenSuccessRunnable(listener));
			} else if (4 == code) {
				handler.post(new TokenExpiredRunnable(context, object, listener));
			} else if (2 == code) {
				handler.post(new TokenOtherDataRunnable(listener, object));
			} else {
				handler.post(new TokenFailureRunnable(listener, object));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.post(new TokenErrorRunnable(listener));
		}
	}
}
