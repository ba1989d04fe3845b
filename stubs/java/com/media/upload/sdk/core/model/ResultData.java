// Stand-in for the upload SDK's reply data: keeps the reply's "data" object; the code reads nothing from it.
package com.media.upload.sdk.core.model;

import org.json.JSONObject;

public class ResultData {
	private final JSONObject data;

	public ResultData(JSONObject data) {
		this.data = data;
	}
}
