/*
 * Parses JSON text that may start with stray characters by cutting them off before JSONObject
 * reads it.
 */
package com.rd.COn;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;


public final class LenientJsonObject extends JSONObject {

	public LenientJsonObject(String json) throws JSONException {
		super(stripLeadingJunk(json));
	}

	// Drops everything before the first '{' or '['; with neither present the result is empty
	private static String stripLeadingJunk (String json)
	{
		int firstCurly = 0;
		if (!TextUtils.isEmpty(json))
		{
			for (; firstCurly < json.length(); firstCurly++)
			{
				char charAt = json.charAt(firstCurly);
				if (charAt == '{' || charAt == '[') 
				{
					break;
				}
			}
			// For example, with "ab{...}" the loop stops at index 2. Null or empty input passes
			// through unchanged.
			if (firstCurly > 0)
			{
				json = json.substring(firstCurly);
			}
		}
		return json;
	}
}
