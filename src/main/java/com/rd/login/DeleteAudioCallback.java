/*
 * Handles the server reply to a request to delete the stored remote voice clip, updating the
 * EditAudioActivity it was built with. Start shows a loading dialog; success or failure closes it.
 * A reply whose result is 1 clears the activity's remote path, sets its remoteDeleted flag, hides
 * the delete button and blanks the saved audio URL; any other result shows the server's message.
 */
package com.rd.login;

import android.text.TextUtils;
import android.view.View;

import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.user.UserPrefs;
import com.rd.net2.TextResponseHandler;
import com.rd.net2.SafeJsonObject;

import java.io.File;

import org.json.JSONException;

final class DeleteAudioCallback extends TextResponseHandler {

	private final EditAudioActivity activity;

	DeleteAudioCallback(EditAudioActivity editAudioActivity) {
		activity = editAudioActivity;
	}

	public void onStart() {
		Dialogs.showLoading(activity, "删除声音中");
	}

	public void onFailure(Throwable error) {
		Dialogs.dismissLoading();
		AppUtils.showMessage(activity,
				"删除声音失败");
	}

	public void onSuccess(String data) {
		Dialogs.dismissLoading();

		// An empty reply body is ignored once the dialog has been closed.
		if (!TextUtils.isEmpty(data)) {
			try {
				SafeJsonObject json = new SafeJsonObject(data);
				if (json.getInt("result") == 1) {
					activity.remoteAudioPath = null;					

					// remoteDeleted later makes the activity's onBackPressed return RESULT_OK.
					activity.remoteDeleted = true;
					activity.deleteButton.setVisibility(View.GONE);
					UserPrefs.getInstance().setAudioUrl("");
					// The play button is hidden only when a local recording path is set but its
					// file is missing or empty; with no local path its visibility is left
					// unchanged.
					if(!TextUtils.isEmpty(activity.audioPath)){
						File ff = new File(activity.audioPath);
						if(!ff.exists() || ff.length() == 0){
							activity.playButton.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					AppUtils.showMessage(activity,
							json.optString("data", ""));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
