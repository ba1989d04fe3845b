/*
 * Reacts to a trim job for TrimVideoActivity, and progress switches the loading dialog to a
 * determinate bar. On finish, a cancel takes precedence over the success flag and deletes the
 * partial output with a toast. Success hands off to onTrimFinished, while failure deletes the
 * output and shows a failure toast. The dialog is dismissed in every case.
 */
package com.landerix.kx;

import com.rd.dialog.Dialogs;
import com.rd.ui.LoadingDialog;
import com.landerix.kx.device.AppHelper;

import java.io.File;

final class TrimResultListener implements VideoTrimOrJoiner.TrimListener {
	final TrimVideoActivity	activity;
	final LoadingDialog		progressDialog;
	final VideoTrimOrJoiner	trimmer;

	TrimResultListener(TrimVideoActivity activity, LoadingDialog progressDialog,
			VideoTrimOrJoiner trimmer) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.trimmer = trimmer;
	}

	@Override
	public void onProgress(int progress) {
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setProgress(progress);
		this.progressDialog.reset();
	}

	@Override
	public void onFinished(boolean succeed) {
		if (this.trimmer.isCancelled()) {
			Dialogs.showToast(activity, activity.getString(R.string.app_name), "截取已取消", 2000);
			File file = new File(activity.outputPath);
			if (file.exists()) {
				file.delete();
			}
		} else if (succeed) {
			activity.onTrimFinished();
		} else {
			AppHelper.deleteFile(activity.outputPath);
			Dialogs.showToast(activity, activity.getString(R.string.app_name), "截取失败", 2000);
		}
		this.progressDialog.dismiss();
	}
}
