/*
 * Runs one upload at a time on a background thread and relays its events to a ResultCallback
 * through a Handler. One shared SliceUploader, built once from the key, secret and context, does
 * the work and posts coded messages back to that handler.
 */
package com.rd.COn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;


public class AsyncRequest {
	private static AsyncRequest instance = null;
	private Thread thread = null;
	private static SliceUploader worker = null;
	private ResultCallback callback = null;

	private AsyncRequest() {;}
	
	/**
	 * Only the first call builds the worker, so the key, secret and context passed on later calls
	 * are ignored.
	 */
	public static AsyncRequest getInstance(String FILE_KEY, String FILE_SECRET, Context ctx) {
		if (instance == null) {
			synchronized (AsyncRequest.class) {
				if (instance == null) {
					worker = new SliceUploader(FILE_KEY, FILE_SECRET, ctx);
					instance = new AsyncRequest();
				}
			}
		}
		return instance;
	}

	public final void execute(final HashMap<String, String> params, final HashMap<String, String> header, final ResultCallback callback) {
		// While a thread is set, any new call is dropped without notice. The handler clears it
		// only on success, failure or cancel.
		if (thread == null) {
			this.callback = callback;
			thread = new Thread(new Runnable() {
				@Override
				public final void run() {
					// The start message is queued before the worker runs, so onStart reaches the
					// callback ahead of anything the worker posts.
					handler.obtainMessage(0).sendToTarget();
					worker.start(params, header, handler);
				}
			});
			thread.start();
		}
	}

	public Boolean cancel() {
		if (worker != null) {
			worker.cancel();
		}
		return null;
	}

	// Message codes: 0 start, 1 success, 2 failure, 3 progress, 4 cancelled
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				callback.onStart();
				break;
			case 2:
				callback.onFailure(msg.getData().getString("failed"));
				callback.onFinish();
				thread = null;
				break;
			case 1:
				callback.onSuccess(msg.getData().getString("success"));
				callback.onFinish();
				thread = null;
				break;
			case 3:
				String progress = msg.getData().getString("progress");
				// Progress arrives as a decimal string, and the cast truncates it, so "42.7"
				// becomes 42.
				callback.onProgress((int)Double.parseDouble(progress));
				break;
			// Cancel ends with onFinish alone, with no success or failure call.
			case 4:
				callback.onFinish();
				thread = null;
				break;
			}
		}
	};
}
