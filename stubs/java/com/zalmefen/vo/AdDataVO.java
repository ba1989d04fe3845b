// Stand-in for the ad SDK's ad data: reads the ad's values from the JSON it is given, under keys named after the
// getters (HTML5AdAssetURL, HTML5AdContent, videoAdDuration in seconds).
package com.zalmefen.vo;

import com.zalmefen.ad.interfaces.IAdDataVO;

import org.json.JSONObject;

public class AdDataVO implements IAdDataVO {
	private final JSONObject data;

	public AdDataVO(JSONObject data) {
		this.data = data == null ? new JSONObject() : data;
	}

	@Override
	public String getHTML5AdAssetURL() {
		return data.optString("HTML5AdAssetURL");
	}

	@Override
	public String getHTML5AdContent() {
		return data.optString("HTML5AdContent");
	}

	@Override
	public double getVideoAdDuration() {
		return data.optDouble("videoAdDuration", 0);
	}
}
