/*
 * Callbacks an upload task uses to report state with percent and speed, errors, and the final file
 * id with extra data.
 */
package com.media.upload.sdk.core.result;

import android.os.Bundle;

import com.media.upload.sdk.core.common.UploadException;

public interface TaskCallback {
	void onResult(int state, String error, 
			double percent, double speed);
    void onError(UploadException e);
    void onSuccess(String fileId, Bundle result);
}
