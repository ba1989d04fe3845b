/*
 * Handles the response of a GPC authentication request. It checks the JSON envelope and reports
 * failures through the controller log, the stats reporter and listener event 97. On success it
 * passes the video id and customer id to the PlayController, parses the media section into Video
 * objects in the caller's videoMap and definitionMap, and sends the listener event 90 with the
 * available vtypes and the video name. A result code of 10071 instead records the server timestamp
 * and asks the RetryHandler to repeat the request, at most three times.
 */
package com.braroto.sdk.play.auth;

import android.content.Context;
import android.util.Log;

import com.android.levolley.prn;
import com.google.gson.Gson;
import com.lecloud.common.base.net.BaseCallback;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.Logger;
import com.lecloud.common.entity.Video;
import com.lecloud.common.gpc.LetvSign;
import com.braroto.sdk.bi.StatsReporter;
import com.braroto.sdk.play.control.PlayController;
import com.braroto.sdk.play.listener.ControlListener;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能 鉴权回调
 */
public class GpcAuthCallback implements BaseCallback {

	/**
	 * Static, so the last parsed "isdownload" flag is visible process-wide rather than per
	 * callback.
	 */
	public static boolean isDownload = false;
	private Context context;
	private PlayController controller;
	private StatsReporter statsReporter;
	private ControlListener listener;
	/**
	 * Shared with the caller and filled in place by parseVideo, keyed by vtype; nothing here ever
	 * clears it.
	 */
	private LinkedHashMap<String, Video> videoMap;
	private LinkedHashMap<String, String> definitionMap;
	private String videoName;
	private RetryHandler retryHandler;
	/**
	 * Static, so the limit of three retries counts across every instance, not per request.
	 */
	private static int retryCount = 0;

	public GpcAuthCallback(Context context, PlayController controller,
			StatsReporter statsReporter, ControlListener listener,
			LinkedHashMap<String, Video> videoMap,
			LinkedHashMap<String, String> definitionMap, RetryHandler ar) {
		super();
		this.context = context;
		this.controller = controller;
		this.statsReporter = statsReporter;
		this.listener = listener;
		this.videoMap = videoMap;
		this.definitionMap = definitionMap;
		this.retryHandler = ar;
	}

	public void handleResult(ResultJson<JSONObject> response) {

		if (response == null) {
			controller.buildLog("gpc 鉴权失败  response为空");
			statsReporter.reportWithCode("init", "-1");
			return;
		}
		JSONObject result = response.getData();
		if (result == null) {
			controller.buildLog("gpc 鉴权失败  结果为空");
			statsReporter.reportWithCode("init", "-1");
			return;
		}

		// A missing code defaults to -1 and so takes the generic failure branch.
		int code = result.optInt("code", -1);
		if (code == 10071) {
            // The assignment to LetvSign.mServerTimestemp happens inside the log message, so
            // removing this log call would also drop the timestamp update that the retry relies
            // on.
            Logger.e("GpcResultCallback","Location timestemp error,retry request gpc!" + (LetvSign.mServerTimestemp = result.optString("timestamp")));
			// After the third retry the response is dropped with no log, report or listener event.
			if (retryCount < 3) {
				if (retryHandler != null) {
					retryHandler.retry();
				}
				retryCount++;
			}
			return;
		} else if (code != 0) {
			controller.buildLog("gpc 鉴权失败  code不存在或者不为0");
			statsReporter.reportWithCode("init", "-1");
			// 请求失败
			String msg = result.optString("message");
			Log.e("GpcResultCallback", "[GpcHelper][request] code:" + code
					+ ",msg:" + msg);
			listener.onEvent(97, code,
					msg);
			return;
		}
		// Missing data or video_info ends processing silently; unlike the earlier failures,
		// nothing is reported.
		JSONObject data = result.optJSONObject("data");
		if (null == data) {
			// 请求失败
			return;
		}
		Logger.d("GpcResultCallback", "gpc data:" + data.toString());
		JSONObject videoInfo = data.optJSONObject("video_info");
		if (null == videoInfo) {
			// 请求失败
			return;
		}

		isDownload = videoInfo.optInt("isdownload") == 1 ? true : false;
		Logger.e("GpcResultCallback", "isDownload:"+videoInfo.optInt("isdownload"));

		// 解析videoid,userid
		int videoId = videoInfo.optInt("video_id");
		String userId = videoInfo.optString("user_id");

		// 添加到视频
		controller.setCustomerId(userId);
		controller.setVideoId(videoId);
		Gson jsonParser = new Gson();

		// Qualities are parsed in the order low, high, super, yuanhua and absent ones are skipped;
		// if two share a vtype, the later one replaces the value but keeps the key's first
		// position in the map.
		JSONObject mediaInfo = videoInfo.optJSONObject("media");
		// 解析超清高清普清视频地址
		parseVideo(jsonParser, mediaInfo.optJSONObject("low"));
		parseVideo(jsonParser, mediaInfo.optJSONObject("high"));
		parseVideo(jsonParser, mediaInfo.optJSONObject("super"));
		parseVideo(jsonParser, mediaInfo.optJSONObject("yuanhua"));
		if (null != listener) {
			// The listener gets a copy of the vtype keys, so later changes to videoMap do not
			// alter that set; the config-changed flag and the "init" report happen only when a
			// listener is set.
			listener.onEvent(90,
					0, new LinkedHashSet<String>(
							videoMap.keySet()), parseVideoName(videoInfo));
			controller.seCongigChanged(true);
			statsReporter.report("init");
		}

	}

	@Override
	public void onSuccess(Object response) {
		handleResult((ResultJson<JSONObject>) response);
	}

	@Override
	public void onFail(prn error) {
		controller.requestError(error, false);
		controller.buildLog("gpc 鉴权失败 ");
	}

	/**
	 * 
	 * 解析视频
	 */
	private void parseVideo(Gson jsonParser, JSONObject play) {
		if (play != null) {
			JSONObject playUrl = play.optJSONObject("play_url");
			String defination = play.optString("definition");
			// Gson maps the play_url object to a Video, and the definition comes from the sibling
			// "definition" field, which is "" when absent.
			Video video = jsonParser.fromJson(playUrl.toString(), Video.class);
			video.setDefinition(defination);
			videoMap.put(video.getVtype(), video);
			// 构建当前码率所有码率集合
			definitionMap.put(video.getVtype(), video.getDefinition());
		}
	}

	private String parseVideoName(JSONObject videoInfo) {
		try {
			// When video_name is missing, the exception is swallowed and the field keeps the name
			// this instance parsed before, which is null on the first call.
			videoName = videoInfo.getString("video_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoName;
	}

}
