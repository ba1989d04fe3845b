/*
 * The constructor hands the extracted text to JSONObject, so a malformed reply still reaches the
 * caller as a JSONException.
 */
package com.landerix.kx.http;

import com.rd.net2.SafeJsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply parsed as a JSON object, skipping any text before the first brace or bracket.
 */
public class JsonResult extends JSONObject {

	public JsonResult(String text) throws JSONException {
		super(SafeJsonObject.extractJson(text));
	}
}
