/*
 * Leaves the audio screen by calling onBackPressed on the activity held by the upload task.
 */
package com.rd.login;

final class UploadCompleteRunnable implements Runnable {
	final AudioUploadTask task;

	UploadCompleteRunnable(AudioUploadTask audioUploadTask) {
		task = audioUploadTask;
	}

	@Override
	public void run() {
		task.activity.onBackPressed();
	}

}
