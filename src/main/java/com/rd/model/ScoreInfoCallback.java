/*
 * The constructor at once starts an asynchronous request for the current user's score list, using
 * last id 0 and page size 1. On code 0 the callback reports a VIP image URL, then the score and
 * the next score. Any other code reports the "data" text as an error. JSON errors are only
 * printed, so the listener gets no callback for them.
 */
package com.rd.model;

import com.rd.http.AuthCallback;
import com.rd.location.AppFlags;
import com.rd.user.UserPrefs;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前用户的积分和VIP图片
 */

public class ScoreInfoCallback {

	public interface onlyScoreListener {
		public void onError(String error);
		public void getScore(int score ,int nextcore);
		public void getVipimg(String vipimg);
	}

	private onlyScoreListener listener;

	public ScoreInfoCallback(onlyScoreListener liste) {
		listener = liste;
		AuthCallback callback = new AuthCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					SafeJsonObject jsonObject = new SafeJsonObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject jsonObject1 = jsonObject.getJSONObject(
								"data").getJSONObject("uservip");

						// The flag picks between the vipimg and vipimg_hd keys. The image is
						// reported before the scores are parsed, so a bad score can follow a
						// delivered image with onError.
						if (AppFlags.enabled) {
							listener.getVipimg(jsonObject1.optString("vipimg"));
						} else {
							listener.getVipimg(jsonObject1
									.optString("vipimg_hd"));
						}
						// score and nextscore must be integer text; an empty or missing value
						// throws NumberFormatException, which is reported through onError.
						listener.getScore(Integer.valueOf(jsonObject1.optString("score")), Integer.valueOf(jsonObject1.optString("nextscore")));

					} else {
						// getString throws when "data" is missing, and that JSONException ends in
						// the silent catch below.
						String errorMessage = jsonObject.getString("data");
						if (errorMessage != null) {
							listener.onError(errorMessage);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					listener.onError(String.valueOf(e.getMessage()));
				}
			}
		};
		NameValuePair[] params = {
				new BasicNameValuePair("guid", UserPrefs.getInstance()
						.getGuid()), new BasicNameValuePair("lastid", "0"),
				new BasicNameValuePair("pagesize", String.valueOf("1"))};
		// The request starts as soon as the object is built, so creating an instance is enough to
		// trigger the listener callbacks.
		HttpUtil.postAsync("http://api.example/kuaixiu/openapi/upfile/getscorelist", callback, params);
	}

}
