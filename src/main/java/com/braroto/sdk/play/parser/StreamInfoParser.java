/*
 * Parses the stream-info response into a StreamInfoArray. If the body is a JSON object with a
 * "value" string, that string is Base64-decoded first and used as the JSON to parse. Empty input
 * or any parse failure yields null instead of a ResultJson.
 */
package com.braroto.sdk.play.parser;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.Logger;
import com.braroto.sdk.play.entity.StreamInfoArray;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamInfoParser extends BaseJsonParser<StreamInfoArray> {

	private Gson gson;

	@Override
	protected ResultJson<StreamInfoArray> parseModel(String results) {
		ResultJson<StreamInfoArray> model = null;
		StreamInfoArray infoList;
		if (TextUtils.isEmpty(results)) {
			Logger.e("StreamParser", "json is null");
			return null;
		}
		try {
			gson = new Gson();
			results = decodeValue(results);
			infoList = gson.fromJson(results,
					new StreamInfoTypeToken(this).getType());
			model = new ResultJson<StreamInfoArray>();
			model.setData(infoList);
		} catch (Exception error) {
			// Any exception, including malformed Base64 or JSON, is logged and turns into a null
			// model.
			Logger.e("StreamParser", "", error);
			model = null;
		}

		return model;
	}

	/**
	 * @功能 streamInfo的json串在value字段中为Base64编码时，解码后返回；否则原样返回
	 */
	private String decodeValue(String results) {
		try {
			JSONObject json = new JSONObject(results);
			// getString throws when "value" is absent or the text is not a JSON object; the catch
			// then keeps the original text unchanged.
			String value = json.getString("value");
			if (value != null) {
				// The decoded bytes become a String in the platform default charset.
				results = new String(Base64.decode(value, Base64.DEFAULT));
			}
		} catch (JSONException e) {
			Logger.d("StreamParser", "不需要解密");
		}
		return results;
	}
}
