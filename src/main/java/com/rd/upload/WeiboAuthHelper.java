/*
 * Reads the Weibo authorization saved in the private "user" preferences and returns its token and
 * user id in a new map, each "" when it was not saved.
 */
package com.rd.upload;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The Sina Weibo authorization saved at sign-in or binding (UserPrefs.updateWeiboToken, select 1).
 */
public final class WeiboAuthHelper {

	/**
	 * Only static members, so the class is never instantiated.
	 */
	private WeiboAuthHelper() {
	}

	/**
	 * Returns "token" and "uid" of the saved authorization; both "" when there is none.
	 */
	public static HashMap<String, Object> fetchWeiboInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("token", prefs.getString("sinatoken", ""));
		info.put("uid", prefs.getString("sinauid", ""));
		return info;
	}
}
