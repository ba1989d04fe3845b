// Stand-in for the upload platform API: no platform service behind it. It chooses no platform (the item keeps its
// own), knows no earlier upload of a file (status -1), registers a video under the id it is given and only logs
// weibo posts. Callbacks run on the main Looper.
package com.upload.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.rd.http.AuthCallback;
import com.rd.model.VideoPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadApi {
	private static final String TAG = "UploadApi";

	private UploadApi() {
	}

	public static boolean fetchPlatform(AuthCallback callback) {
		reply(callback, "");
		return true;
	}

	public static boolean getLocalStatus(String fid, AuthCallback callback) {
		Log.i(TAG, "status of " + fid + ": unknown");
		reply(callback, "-1");
		return true;
	}

	public static String uploadVideoInfo(Context context, int uid, VideoPlatform type, String namePlatform,
			String fidServer, String title, String vTime, String[] videoShots, String thumbnail) {
		String fid = TextUtils.isEmpty(fidServer) ? namePlatform : fidServer;
		Log.i(TAG, "video info: uid=" + uid + " platform=" + type + " id=" + namePlatform + " fid=" + fid
				+ " title=" + title + " time=" + vTime);
		try {
			return new JSONObject().put("code", 0).put("data", new JSONObject().put("fid", fid)).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public static void sendWeibo(VideoPlatform type, String fid, String title, String token) {
		Log.i(TAG, "weibo post: platform=" + type + " fid=" + fid + " title=" + title);
	}

	private static void reply(final AuthCallback callback, final String content) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
				callback.onSuccess(content);
				callback.onFinish();
			}
		});
	}
}
