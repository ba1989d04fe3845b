/*
 * Parses JSON after dropping any text before the first '{' or '[', e.g. "ok:{\"a\":1}" parses as
 * {"a":1}.
 */
package com.rd.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LenientJsonObject extends JSONObject {
	public LenientJsonObject(String json) throws JSONException {
		super(trimToJson(json));
	}

	/** 将字符串结果截取到json结果的起始位置 */
	private static String trimToJson(String json) {
		if (!TextUtils.isEmpty(json)) {
			int i, index;
			for (i = 0, index = json.length(); i < index; i++) {
				if (json.charAt(i) == '{' || json.charAt(i) == '[') {
					break;
				}
			}
			// With neither bracket present, i reaches the length and the string becomes empty.
			if (i > 0) {
				json = json.substring(i);
			}
		}
		return json;
	}
}
