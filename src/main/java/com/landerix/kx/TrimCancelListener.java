/*
 * Connects the progress dialog's cancel event to the trimmer, so cancelling the dialog calls the
 * trimmer's cancel.
 */
package com.landerix.kx;

import android.content.DialogInterface;

final class TrimCancelListener implements DialogInterface.OnCancelListener {
	final TrimVideoActivity	activity;
	final VideoTrimOrJoiner	trimmer;

	TrimCancelListener(TrimVideoActivity activity, VideoTrimOrJoiner trimmer) {
		this.activity = activity;
		this.trimmer = trimmer;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.trimmer.cancel();
	}
}
