/*
 * Opens, installs or downloads the app package described by a VideoTypeAdvertisItem.
 * onOpenOrDownloadApp launches an already installed package, installs a cached file whose size and
 * MD5 match, or calls downloadApk, which may first ask for confirmation in a dialog and then
 * streams the file on a TaskExecutor thread. The worker never calls the listener directly: it
 * posts messages to a main-looper Handler, which routes progress, success and failure to the
 * OnApkDownloadListener. The downloading flag and advertItem are shared between these paths, and a
 * listener must be set before any message reaches the handler.
 */
package com.rd.model;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.rd.image.ImageOptions;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.TaskExecutor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkDownloadConfiguration {

	/**
	 * Lazily created shared instance; later getInstance calls return it and keep the context from
	 * the first call, ignoring their own argument.
	 */
	private static ApkDownloadConfiguration instance;

	public static ApkDownloadConfiguration getInstance(Context context) {
		if (instance == null) {
			instance = new ApkDownloadConfiguration(context);
		}
		return instance;

	}

	public ApkDownloadConfiguration(Context context) {
		this.context = context;
	}

	/**
	 * True from the start of a background download until notifySuccess or notifyFailed clears it
	 * on the main thread; downloadApk refuses to start another download while it is set.
	 */
	private boolean downloading;
	private static final int MSG_WAHT_DOWNLOAD_PROGRESS = 0x01;
	private static final int MSG_WAHT_DOWNLOAD_SUCCESS = 0x02;
	private static final int MSG_WAHT_DOWNLOAD_FAILED = 0x03;

	private OnApkDownloadListener listener;

	private Context context;

	private VideoTypeAdvertisItem advertItem;

	/**
	 * 设置下载监听器
	 * 
	 * @see {@link OnApkDownloadListener}
	 * @param listener
	 */
	public void setOnApkDownloadListener(OnApkDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Bound to the main looper, so listener callbacks and the install run on the UI thread
	 * whichever thread posted the message; arg1 and arg2 carry progress, obj carries the file path
	 * or the error text.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_WAHT_DOWNLOAD_PROGRESS:
				notifyProgress(msg.arg1, msg.arg2);
				break;
			case MSG_WAHT_DOWNLOAD_SUCCESS:
				notifySuccess(String.valueOf(msg.obj));
				break;
			case MSG_WAHT_DOWNLOAD_FAILED:
				notifyFailed(String.valueOf(msg.obj));
				break;
			}
		}
	};

	/**
	 * Stores the item for later dialogs and digest checks, then picks the cheapest route: launch
	 * the installed package, install a cached file that passes the size and MD5 checks, or
	 * download with confirmation; a null item only shows a failure toast.
	 */
	public void onOpenOrDownloadApp(VideoTypeAdvertisItem advertisItem) {
		this.advertItem = advertisItem;
		if (this.advertItem != null) {
			if (AppUtils.isPackageInstalled(context, advertItem.getApk_package())) {
				AppUtils.launchApp(context, advertItem.getApk_package());
			} else {
				File file = getApkFile(advertItem.getFileurl());
				if (file.exists() && file.length() == advertItem.getFilesize() && hasExpectedDigest(file)) {
					AppUtils.installApk(context, file.getAbsolutePath());
				} else {
					String fileUrl = advertItem.getFileurl();
					long fileSize = advertItem.getFilesize();
					advertItem.getFilemd5();
					downloadApk(fileUrl, fileSize, true);
				}
			}
		} else {
			Dialogs.showToast(context, "", "该应用下载失败！", Toast.LENGTH_SHORT);
		}

	}

	/** 下载进度通知 */
	protected final void notifyProgress(int current, int total) {
		listener.downloadApkProgress(current, total);
	}

	/** 下载成功通知 */
	protected final void notifySuccess(String saveFilePath) {
		// Installs the file right after telling the listener, then clears downloading so a new
		// download may start.
		listener.downloadApkSuccess(saveFilePath);
		AppUtils.installApk(context, saveFilePath);
		downloading = false;
	}

	/** 下载失败通知 */
	protected final void notifyFailed(String error) {
		Log.e("AdvertConfiguration", "download apk file failed," + error);
		listener.downloadApkFailed(error);
		downloading = false;
	}

	/** 校验安装包文件的MD5 */
	private boolean hasExpectedDigest(File file) {
		// A missing or blank expected MD5 skips the check, so such files pass on the size check
		// alone.
		String expected = advertItem != null ? advertItem.getFilemd5() : null;
		if (expected == null || expected.trim().length() == 0) {
			return true;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[1024 * 8];
			int count;
			while ((count = in.read(buffer)) != -1) {
				digest.update(buffer, 0, count);
			}
			// Builds lowercase hex, two digits per byte (0x0a gives 0a), and compares ignoring
			// case and whitespace around the expected value; any read or digest error counts as a
			// mismatch.
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().equalsIgnoreCase(expected.trim());
		} catch (Exception e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 根据URL获取安装包文件 */
	private static File getApkFile(String fileUrl) {
		// Names the file after a hash of the URL in the download directory, so repeated calls with
		// one URL reach the same path and a finished download can be reused.
		String fileName = ImageOptions.hashKey(fileUrl) + ".0";
		return new File(StorageUtil.getDownloadDir(), fileName);
	}

	/**
	 * 下载APK安装包文件
	 * 
	 * @param fileUrl
	 *            apk安装包文件url
	 * @param fileSize
	 *            apk安装包大小
	 * @param needConfirm
	 *            下载前是否需要提示用户
	 */
	protected final void downloadApk(final String fileUrl, long fileSize, boolean needConfirm) {

		// A request made while a download runs only shows a toast; it is not queued.
		if (downloading) {
			Dialogs.showToast(context, "", "正在下载中请稍后...", Toast.LENGTH_SHORT);
		} else {
			final File file = getApkFile(fileUrl);
			// A cached file that passes both checks is still reported through the handler, so it
			// goes through notifySuccess and the install.
			if (file.exists() && file.length() == fileSize && hasExpectedDigest(file)) {
				Message message = handler.obtainMessage(MSG_WAHT_DOWNLOAD_SUCCESS, file.toString());
				handler.sendMessage(message);
			} else {
				// A leftover file here failed the checks, so it is removed before a fresh
				// download.
				if (file.exists()) {
					file.delete();
				}
				// 1: 移动数据网络
				if (AppUtils.getNetworkType(context) == 1 && needConfirm) {
					// Confirming re-enters downloadApk with needConfirm false, taking URL and size
					// from advertItem rather than this call's arguments; the 否 button does
					// nothing.
					Dialogs.showTitledTwoButtonDialog(context, "应用推荐", "您现在使用的是移动数据网络，下载应用需要花费流量，是否继续下载？", "是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String url = advertItem.getFileurl();
							long size = advertItem.getFilesize();
							advertItem.getFilemd5();
							downloadApk(url, size, false);
							Dialogs.showToast(context, "", "开始下载应用推荐...", Toast.LENGTH_SHORT);

						}
					}, "否", null);
				} else if (AppUtils.getNetworkType(context) == 2 && needConfirm) {
					// Network type 2 also asks first, showing the item's big title; any other
					// network type, or needConfirm false, goes straight to the download.
					Dialogs.showTitledTwoButtonDialog(context, "应用推荐", advertItem.getBigTitle() + "\n 是否下载应用程序？", "是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String url = advertItem.getFileurl();
							long size = advertItem.getFilesize();
							advertItem.getFilemd5();
							downloadApk(url, size, false);
							Dialogs.showToast(context, "", "开始下载应用推荐...", Toast.LENGTH_SHORT);

						}
					}, "否", null);
				} else {
					// Set before the task is queued, so a second call made before the worker
					// starts is already refused.
					downloading = true;

					TaskExecutor.execute(new Runnable() {
						private HttpGet request;
						private RandomAccessFile output;
						private int lastPercent;
						private long downloaded;

						@Override
						public void run() {

							InputStream input = null;
							InputStream in1 = null;

							DefaultHttpClient client = new DefaultHttpClient();
							request = new HttpGet();
							try {
								request.setURI(new URI(fileUrl));
								HttpResponse response = client.execute(request);

								if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
									HttpEntity entity = response.getEntity();
									long contentLength = entity.getContentLength();

									input = entity.getContent();
									if (input == null) {
										Message message = handler.obtainMessage(MSG_WAHT_DOWNLOAD_FAILED, "下载失败");
										handler.sendMessage(message);
										return;
									}
									// The file is written from byte zero every time: downloaded is
									// reset to 0 and the seek to it keeps writes at the start.
									file.createNewFile();
									downloaded = 0;
									output = new RandomAccessFile(file, "rw");

									output.seek(downloaded);
									InputStream in = new BufferedInputStream(input);
									in1 = in;
									byte[] buffer = new byte[1024 * 8];
									while (true) {
										int readCount = in.read(buffer);
										if (readCount == -1) {
											break;
										}
										downloaded += readCount;
										output.write(buffer, 0, readCount);

										// Percent of contentLength, e.g. 4,194,304 of 10,485,760
										// bytes gives 40; a message is posted only when the
										// percent rises, so about a hundred updates at most reach
										// the listener. With an unknown length of -1 the value is
										// negative and no progress is posted.
										final int currentProgress = (int) ((double) downloaded / (double) contentLength * 100);
										final int increment = currentProgress - lastPercent;
										if (increment > 0) {
											lastPercent = currentProgress;
											Message message = handler.obtainMessage(MSG_WAHT_DOWNLOAD_PROGRESS, currentProgress, 100);
											handler.sendMessage(message);
										}

									}
									Log.d("AdvertConfiguration", "download byte:" + downloaded);
									entity.consumeContent();
									// A digest mismatch deletes the file and reports failure, so
									// this path does not install the file or leave it for reuse.
									if (!hasExpectedDigest(file)) {
										file.delete();
										Message message = handler.obtainMessage(MSG_WAHT_DOWNLOAD_FAILED, "下载失败");
										handler.sendMessage(message);
										return;
									}
									Message message = handler.obtainMessage(MSG_WAHT_DOWNLOAD_SUCCESS, file.toString());
									handler.sendMessage(message);

								} else {
									Message message = handler.obtainMessage(MSG_WAHT_DOWNLOAD_FAILED, "下载失败");
									handler.sendMessage(message);
								}

							} catch (ClientProtocolException e) {
								Message message = handler.obtainMessage(MSG_WAHT_DOWNLOAD_FAILED, "下载失败");
								handler.sendMessage(message);
								Log.d("AdvertConfiguration", "ClientProtocolException");
							} catch (IOException e) {
								Log.d("AdvertConfiguration", "breakPoint：" + downloaded);
								Message message = handler.obtainMessage(MSG_WAHT_DOWNLOAD_FAILED, "下载失败");
								handler.sendMessage(message);
							} catch (Exception e) {
								Message message = handler.obtainMessage(MSG_WAHT_DOWNLOAD_FAILED, "下载失败");
								handler.sendMessage(message);
								Log.d("AdvertConfiguration", "Exception");
							} finally {
								// Closes the raw stream, its buffered wrapper and the output file;
								// an IOException while closing is only printed.
								try {
									if (input != null) {
										input.close();
									}
									if (in1 != null) {
										in1.close();
									}
									if (output != null) {
										output.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						}
					});

				}
			}
		}
	}

	/**
	 * 广告下载监听
	 * 
	 */
	public static interface OnApkDownloadListener {

		/** 下载进度回调 */
		public void downloadApkProgress(int progress, int total);

		/** 下载成功回调 */
		public void downloadApkSuccess(String saveFilePath);

		/** 下载失败回调 */
		public void downloadApkFailed(String errorMsg);
	}
}
