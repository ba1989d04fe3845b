/*
 * Runs one upload at a time on a background thread and delivers its events to a ResultCallback
 * through a Handler created with this object, so callbacks run on that Handler's thread.
 * getInstance builds the shared AliOssUploader and the singleton once. start sends message 0 and
 * then hands the parameters and the Handler to the uploader, whose messages 1 to 4 drive the
 * callbacks. Messages 1, 2 and 4 clear thread so that a later start can run.
 */
package com.rd.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class AsyncRequest {

	private static AsyncRequest instance = null;
	private Thread thread = null;
	private static AliOssUploader client = null;

	private AsyncRequest() {
	}

	public static AsyncRequest getInstance(String clientId, String clientSecret,
			Context context) {
		/*
		 * 多线程一定要加的同步锁此处是按照单例模式写的
		 */

		if (instance == null) {
			synchronized (AsyncRequest.class) {
				// Checked again inside the lock so only the first caller builds the uploader;
				// later calls keep it and ignore their own credentials.
				if (instance == null) {
					client =  new AliOssUploader(clientId, clientSecret,context);
					instance = new AsyncRequest();
				}
			}
		}
		return instance;
	}

	private ResultCallback callback = null;

	// 定义这个handler，可以把线程中发送的消息接收过来处理
	// 如果要在线程中更新ui，最好使用handler传递数据
	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// 线程发送过来的msg，请求开始
			case 0:
				callback.onStart();
				callback.onProgress(0);
				break;
			// 请求成功
			case 1:
				String reStr = msg.getData().getString("success");
				callback.onSuccess(reStr);
				callback.onFinish();
				thread = null;
				break;
			case 2:
				String failedStr = msg.getData().getString("failed");
				callback.onFailure(failedStr);
				callback.onFinish();
				thread = null;
				break;
			case 3:
				String progress = msg.getData().getString("progress");
				// The progress arrives as text and is truncated to an int, e.g. "42.7" becomes 42.
				callback.onProgress((int) Double.parseDouble(progress));
				break;
			case 4:
				callback.onFinish();
				thread = null;
				break;
			default:
				break;
			}
		}
	};

	public final void start(final HashMap<String, String> params,final HashMap<String, String> fileParams,
			ResultCallback callback) {
		// While an upload is running, start returns at once and does not store the new callback.
		if (thread!=null) {
			return;
		}
		this.callback = callback;
		this.thread = new Thread(new Runnable() {

			@Override
			public final void run() {
				//请求开始
				AsyncRequest.this.handler.obtainMessage(0).sendToTarget();
				client.startUpload(params, fileParams, handler);
			}
		});
		thread.start();
	}

	public Boolean cancel() {
		if (client!=null) {
			client.cancel();
		}
		return null;
	}

	

}
