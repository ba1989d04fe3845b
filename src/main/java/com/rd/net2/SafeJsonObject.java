/*
 * A JSONObject that drops any leading characters before the first '{' or '[' before parsing.
 */
package com.rd.net2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SafeJsonObject extends JSONObject {
	public SafeJsonObject(String text) throws JSONException {
		super(extractJson(text));
	}

	/**
	 * For example, "abc{\"x\":1}" becomes "{\"x\":1}". Text with neither bracket becomes "", and
	 * null or empty input is returned unchanged.
	 */
	public static String extractJson(String html) {
		if (!TextUtils.isEmpty(html)) {
			int idx = 0;
			while (idx < html.length() && !(html.charAt(idx) == '{' || html.charAt(idx) == '[')) {
				idx++;
			}
			if (idx > 0) {
				html = html.substring(idx);
			}
		}
		return html;
	}
}
