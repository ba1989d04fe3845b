/*
 * Hands sliced uploads to one SliceUploader built from the client credentials and context, so
 * startUpload and cancel act on the same uploader and every outcome comes back as handler
 * messages.
 */
package com.rd.net;

import android.content.Context;
import android.os.Handler;

import com.rd.COn.SliceUploader;

import java.util.HashMap;

/**
 * The upload worker behind this package's AsyncRequest. The upload itself is the step chain of
 * com.rd.COn.SliceUploader (authorize, open, set info, thumbnail, slices, finish), which reports
 * to the handler with the same message codes AsyncRequest reads: 1 success with the file id,
 * 2 failure, 3 progress.
 */
public final class AliOssUploader {
	private final SliceUploader uploader;

	public AliOssUploader(String clientId, String clientSecret, Context context) {
		// The uploader is created once here and never replaced, so every startUpload and cancel on
		// this instance reaches the same SliceUploader.
		uploader = new SliceUploader(clientId, clientSecret, context);
	}

	/**
	 * @param params     settings of the upload ("debug" turns on error logging)
	 * @param fileParams the file and its details: file_name, thumbnail_path, thumbnail_name1..3,
	 *                   title, description, product_label, vtime, guid, upload_info
	 */
	public void startUpload(HashMap<String, String> params, HashMap<String, String> fileParams, Handler handler) {
		uploader.start(params, fileParams, handler);
	}

	public void cancel() {
		uploader.cancel();
	}
}
