/*
 * Sends a saved video and its three thumbnails to the upload server for the RD, SIMI and ALIOSS
 * platforms, and reports how the upload goes. create gives an uploader only for those platforms.
 * upload checks the file, builds the request parameters and posts the request to the main thread,
 * where one Progress object receives every report. Success or failure ends in finish, which calls
 * the listener's finishUpload on a new thread and then broadcasts the final state. The listener
 * and the static action name are optional; without them the upload still runs, but nothing is told
 * about it.
 */
package com.rd.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.landerix.kx.device.AppHelper;
import com.rd.model.VideoPlatform;

import java.io.File;
import java.util.HashMap;

/**
 * Uploads a saved video to the app's upload server, for the platforms whose files the server
 * takes itself: RD and SIMI through com.rd.COn.AsyncRequest, ALIOSS through
 * com.rd.net.AsyncRequest (both run the sliced upload of com.rd.COn.SliceUploader).
 * <p>
 * Progress goes out as a broadcast with the action set by {@link #setActionName(String)}: the
 * extra "progress" holds the status text ("准备上传" at the start, "上传完成" when done, "上传失败"
 * on failure, otherwise the percentage text) and "progressint" the percentage.
 */
public final class VideoUploader {

	public interface UploadListener {
		/**
		 * Called on a worker thread once the file is on the server (res true, with the video id)
		 * or the upload failed (res false); returns whether the upload is complete.
		 */
		public boolean finishUpload(boolean res, String videoinfoId);

		/**
		 * true when an upload starts, false when it has ended.
		 */
		public void setFinished(boolean res);

		/**
		 * Keeps the resume state of a failed upload for the local video with that id.
		 */
		public void logError(String vUrl, String message);

		public void log(String message);
	}

	/** Client credentials sent to the upload server's oauth2/authorize. */
	private static final String CLIENT_ID = "android";
	private static final String CLIENT_SECRET = "android-upload";

	/** The id the upload server gives a file is the server's fid; finishUpload knows it by this suffix. */
	private static final String SERVER_FID_SUFFIX = ".rd";

	/** The thumbnail is copied to "<storage dir>/rd-sl1.jpg" before the upload starts. */
	private static final String THUMBNAIL_NAME = "rd-sl";

	/**
	 * Static, so one action name serves every uploader; while it is null or empty no broadcast is
	 * sent.
	 */
	private static String actionName;

	private final Context context;
	private final VideoPlatform platform;
	/**
	 * Bound to the main looper, so upload can be called from any thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * May stay null; every call to it is checked first.
	 */
	private UploadListener listener;

	public static void setActionName(String name) {
		actionName = name;
	}

	/**
	 * Returns null for a platform this app cannot upload to itself.
	 */
	public static VideoUploader create(Context context, VideoPlatform platform) {
		if (context == null) {
			return null;
		}
		if (platform == VideoPlatform.RD || platform == VideoPlatform.SIMI || platform == VideoPlatform.ALIOSS) {
			// The application context is kept rather than the caller's, so an uploader does not
			// hold on to an activity.
			return new VideoUploader(context.getApplicationContext(), platform);
		}
		return null;
	}

	private VideoUploader(Context context, VideoPlatform platform) {
		this.context = context;
		this.platform = platform;
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the upload and returns at once; false when the video file is missing.
	 *
	 * @param params       guid, vtime (seconds) and upload_info (resume state) are used
	 * @param videoUrl     path of the video file
	 * @param id           local id of the video
	 * @param productLabel sent as the upload's product
	 * @param title        title of the video
	 * @param description  description of the video
	 */
	public boolean upload(HashMap<String, String> params, String videoUrl, final long id,
			String productLabel, String title, String description) {
		// A missing file fails before setFinished(true) or any broadcast, so the listener never
		// sees this upload start.
		if (TextUtils.isEmpty(videoUrl) || !new File(videoUrl).exists()) {
			log("upload: no video file " + videoUrl);
			return false;
		}
		final HashMap<String, String> fileParams = new HashMap<String, String>();
		fileParams.put("file_name", videoUrl);
		// Only the directory of rd-sl1.jpg is sent; the loop below names rd-sl1.jpg to rd-sl3.jpg
		// in that directory.
		File thumbnail = new File(AppHelper.buildFilePath(THUMBNAIL_NAME + "1", "jpg"));
		fileParams.put("thumbnail_path", thumbnail.getParent());
		for (int i = 1; i <= 3; i++) {
			fileParams.put("thumbnail_name" + i, THUMBNAIL_NAME + i + ".jpg");
		}
		fileParams.put("title", title);
		fileParams.put("description", description);
		fileParams.put("product_label", productLabel);
		// Keys missing from params go in as null values.
		fileParams.put("vtime", params.get("vtime"));
		fileParams.put("guid", params.get("guid"));
		fileParams.put("upload_info", params.get("upload_info"));
		final HashMap<String, String> configs = new HashMap<String, String>();
		// Progress keeps the starting upload_info, so a failure without new resume state keeps the
		// old one.
		final Progress progress = new Progress(id, params.get("upload_info"));

		if (listener != null) {
			listener.setFinished(true);
		}
		broadcast("准备上传", 0);
		// The requests' handlers are made on the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (platform == VideoPlatform.ALIOSS) {
					com.rd.net.AsyncRequest.getInstance(CLIENT_ID, CLIENT_SECRET, context)
							.start(configs, fileParams, progress);
				} else {
					com.rd.COn.AsyncRequest.getInstance(CLIENT_ID, CLIENT_SECRET, context)
							.execute(configs, fileParams, progress);
				}
			}
		});
		// true only means the request was posted; the outcome arrives later through Progress.
		return true;
	}

	private void broadcast(String text, int percent) {
		if (TextUtils.isEmpty(actionName)) {
			return;
		}
		Intent intent = new Intent(actionName);
		// Setting the package limits the broadcast to this app's own receivers.
		intent.setPackage(context.getPackageName());
		intent.putExtra("progress", text);
		intent.putExtra("progressint", percent);
		context.sendBroadcast(intent);
	}

	private void log(String message) {
		if (listener != null) {
			listener.log(message);
		}
	}

	/**
	 * Receives the upload's reports (on the main thread) for both kinds of AsyncRequest.
	 */
	private final class Progress implements com.rd.COn.ResultCallback, com.rd.net.ResultCallback {
		private final long id;
		private final String uploadInfo;

		Progress(long id, String uploadInfo) {
			this.id = id;
			this.uploadInfo = uploadInfo;
		}

		@Override
		public void onStart() {
			log("upload start: " + id);
		}

		@Override
		public void onProgress(int percent) {
			broadcast("正在上传" + percent + "%", percent);
		}

		@Override
		public void onSuccess(final String fileId) {
			log("upload done: " + fileId);
			String videoId = fileId;
			// Only RD ids get the suffix, and only once: fileId "abc" becomes "abc.rd", "abc.rd"
			// stays as it is, and the other platforms pass the id unchanged.
			if (platform == VideoPlatform.RD && videoId != null && !videoId.endsWith(SERVER_FID_SUFFIX)) {
				videoId = videoId + SERVER_FID_SUFFIX;
			}
			finish(true, videoId);
		}

		@Override
		public void onFailure(String errorMsg) {
			log("upload failed: " + errorMsg);
			// A cancelled or broken slice upload ends its text with "uploadInfo:" and the state
			// to resume from; otherwise the state the upload started with is kept.
			String status = uploadInfo == null ? "" : uploadInfo;
			if (errorMsg != null) {
				// Example: errorMsg "timeout uploadInfo:s5" gives status "s5". With no marker, or
				// with a null message, status is the starting upload_info, or "" when that was
				// null.
				int at = errorMsg.indexOf("uploadInfo:");
				if (at >= 0) {
					status = errorMsg.substring(at + "uploadInfo:".length());
				}
			}
			if (listener != null) {
				listener.logError(String.valueOf(id), status);
			}
			finish(false, "");
		}

		@Override
		public void onFinish() {
			log("upload ended: " + id);
		}

		/**
		 * finishUpload may send requests, so it runs on its own thread; the end is broadcast
		 * after it.
		 */
		private void finish(final boolean uploaded, final String videoId) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// done needs both a finished upload and the listener's agreement: a failed
					// upload still gives false even when finishUpload returns true, and with no
					// listener the upload's own result decides.
					boolean done = false;
					try {
						if (listener != null) {
							done = listener.finishUpload(uploaded, videoId) && uploaded;
						} else {
							done = uploaded;
						}
					} catch (RuntimeException e) {
						log("finishUpload: " + e);
					}
					if (listener != null) {
						listener.setFinished(false);
					}
					// The final broadcast comes only after the listener has been told, with 100 on
					// completion and 0 on failure.
					broadcast(done ? "上传完成" : "上传失败", done ? 100 : 0);
				}
			}, "VideoUploader-finish").start();
		}
	}
}
