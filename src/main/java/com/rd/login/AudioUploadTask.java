/*
 * run blocks on FileUploader.upload, so it runs off the main thread. It reads the clip path from
 * the activity and posts the file with the user's guid. It reports back through the activity:
 * dismissWait first, then a runnable posted with runOnUiThread.
 */
package com.rd.login;

import android.text.TextUtils;

import com.rd.dialog.AppUtils;
import com.rd.net2.FileUploader;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Uploads the recorded voice clip (type 1, as deleteMedia removes it) on a worker thread. On
 * success the clip's URL is kept as the user's audio URL and the screen closes.
 */
final class AudioUploadTask implements Runnable {
	final EditAudioActivity activity;

	AudioUploadTask(EditAudioActivity editAudioActivity) {
		activity = editAudioActivity;
	}

	@Override
	public void run() {
		List<NameValuePair> files = new ArrayList<NameValuePair>(1);
		// The file field is named upfile and holds the local path kept in activity.audioPath.
		files.add(new BasicNameValuePair("upfile", activity.audioPath));
		String response = FileUploader.upload("http://api.example/openapi/mutual/uploadmedia", files,
				new BasicNameValuePair("guid", UserPrefs.getInstance().getGuid()),
				new BasicNameValuePair("type", Integer.toString(1)));
		// Shown when there is no reply, when the reply is not JSON, or when it carries no data
		// text.
		String message = "上传失败,稍后重试";
		if (!TextUtils.isEmpty(response)) {
			try {
				SafeJsonObject json = new SafeJsonObject(response);
				// Only result 1 counts as success, and its data is the uploaded clip's URL.
				if (json.getInt("result") == 1) {
					UserPrefs.getInstance().setAudioUrl(json.getString("data"));
					activity.dismissWait(true);
					activity.runOnUiThread(new UploadCompleteRunnable(this));
					return;
				}
				// On any other result, the server's data text replaces the default message.
				message = json.optString("data", message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		activity.dismissWait(false);
		final String text = message;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUtils.showMessage(activity, text);
			}
		});
	}
}
