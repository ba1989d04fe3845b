/*
 * Sends asynchronous video requests to fixed endpoints through HttpUtil.postAsync. fetchPlayUrl
 * relays both outcomes to the caller's handler. likeVideo handles the reply itself and shows the
 * server's message as a toast. likeVideoWithCallback sends the same like request as likeVideo but
 * leaves the reply to the caller. Like requests carry the user's guid read from UserPrefs at call
 * time.
 */
package com.rd.net2;

import android.content.Context;
import android.text.TextUtils;

import com.rd.dialog.Dialogs;
import com.rd.user.UserPrefs;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class VideoApi {
	public static void fetchPlayUrl(String fid, final TextResponseHandler callback) {
		// The inner handler only forwards onSuccess and onFailure to the caller's handler.
		HttpUtil.postAsync("http://kx.56show.com/kuaixiu/openapi/upfile/getplayurl", new TextResponseHandler() {
			@Override
			public final void onSuccess(String text) {
				callback.onSuccess(text);
			}

			@Override
			public final void onFailure(Throwable e, String content) {
				callback.onFailure(e, content);
			}
		}, new BasicNameValuePair("fileid", fid));
	}

	public static void likeVideo(final Context context, String fid) {
		HttpUtil.postAsync("http://kx.56show.com/kuaixiu/openapi/upfile/likevideo", new TextResponseHandler() {
			@Override
			public final void onSuccess(String text) {
				try {
					// Leading text before the JSON is stripped. A reply without an int "code"
					// throws and is only printed, so no toast appears.
					SafeJsonObject json = new SafeJsonObject(text);
					int code = json.getInt("code");
					// The toast appears only when code is 0 and "data" is a non-empty string.
					if (code == 0 && json.has("data")) {
						String msg = json.getString("data");
						if (!TextUtils.isEmpty(msg)) {
							Dialogs.showToastDefault(context, "", msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new BasicNameValuePair("fid", fid), new BasicNameValuePair("guid", UserPrefs.getInstance().getGuid()));
	}

	public static void likeVideoWithCallback(TextResponseHandler callback, String fid) {
		UserPrefs.getInstance().getGuid();
		HttpUtil.postAsync("http://kx.56show.com/kuaixiu/openapi/upfile/likevideo", callback, new BasicNameValuePair("fid", fid), new BasicNameValuePair("guid", UserPrefs.getInstance().getGuid()));
	}
}
