/*
 * Downloads update APKs one at a time, shows progress in a notification, and offers the finished
 * file for install. onStartCommand queues the AppItem from the "appItem" extra and calls
 * startNextDownload, which takes the next item, builds the notification and starts a worker
 * thread. That thread streams the file into the cache and posts messages to an UpdateHandler on
 * the starting thread's looper. The handler updates the shared RemoteViews and notification, frees
 * the task slot on finish or failure, and then starts the next queued item or stops the service. A
 * byte offset kept in shared preferences lets a download that failed on I/O resume with an HTTP
 * Range request.
 */
package com.landerix.kx.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.rd.dialog.Dialogs;
import com.rd.dialog.Logger2;
import com.rd.dialog.StorageUtil;
import com.rd.model.AppItem;
import com.landerix.kx.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {
	/**
	 * FIFO of items waiting for a free task slot; filled by onStartCommand and drained by
	 * startNextDownload.
	 */
	private Queue<AppItem> pendingItems = new LinkedList<AppItem>();
	/**
	 * Item being downloaded; the handler reads its name and icon for the notification, and it is
	 * replaced when the next item starts.
	 */
	private AppItem currentItem;
	/** 允许同时进行的版本更新任务量 */
	private int taskSlots = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("UpdateService", "UpdateService begin");
		// A null intent, or one without the extra, queues nothing, but any waiting item is still
		// started if a slot is free.
		AppItem add = intent == null ? null : (AppItem) intent.getParcelableExtra("appItem");
		if (add != null) {
			pendingItems.add(add);
		}
		startNextDownload();
		return super.onStartCommand(intent, flags, startId);
	}

	private NotificationManager notificationManager;// 通知栏管理
	private Notification notification; // 每次更新UI的时候动态更新
	private PendingIntent pendingIntent;
	private RemoteViews remoteViews; // 下载提示栏
	/**
	 * Incremented before each later queued item starts, so every download keeps its own
	 * notification.
	 */
	private int notificationId = 1234;
	File apkFile = null;
	/**
	 * Checked after every read in the worker loop; once true, the loop stops and no completion
	 * message is sent.
	 */
	boolean cancelled = false;
	int progress = 0;
	/**
	 * Bytes of the APK on disk, starting from the saved break point; written by the worker thread
	 * and saved as the break point on IOException.
	 */
	int downloadedBytes = 0;
	HttpClient httpClient;
	HttpGet httpGet;
	RandomAccessFile apkWriter = null;
	UpdateHandler handler;

	protected final boolean startNextDownload() {
		// With one slot, an item that arrives mid-download waits in the queue until the handler
		// frees the slot.
		if (pendingItems.isEmpty() || taskSlots <= 0) {
			// 没有任务了，或者任务已经满了
			return false;
		}
		currentItem = pendingItems.remove();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = "正在下载" + currentItem.getName();
		// Replaced by the install intent in the handler's what 2 case.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(),
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = pendingIntent;
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;

		remoteViews = new RemoteViews(getPackageName(),
				R.layout.update_notification);
		remoteViews.setImageViewResource(
				R.id.ivAppIcon, currentItem.getAppIcon());
		remoteViews.setTextViewText(R.id.tvAppname, currentItem.getName());
		notification.contentView = remoteViews;
		notificationManager.notify(notificationId, notification);
		// Created on the calling thread's looper, the main thread for onStartCommand, so
		// notification updates run there and not on the download thread.
		handler = new UpdateHandler(Looper.myLooper(), this);
		// Shows the notification at the current progress: case 3 reads the progress field, not
		// this message's object.
		Message msg = handler.obtainMessage(3, 0);
		handler.sendMessage(msg);
		final AppItem item = currentItem;
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				httpClient = new DefaultHttpClient();
				httpGet = new HttpGet();
				InputStream is = null;
				InputStream bis = null;
				// One break point is kept for all items under a single key, so this resumes from
				// whatever offset the last IOException saved.
				downloadedBytes = getBreakPoint();
				Message msg;
				Log.d("UpdateService", downloadedBytes + "");
				Log.d("UpdateService", "downFile-url:" + item.getDownloadUrl());
				try {
					httpGet.setURI(new URI(item.getDownloadUrl()));
					// An open-ended range such as bytes=4000- asks for everything from byte 4000
					// on.
					if (downloadedBytes > 0) {
						// 从已写入的字节数处继续下载
						httpGet.setHeader("RANGE", "bytes="
								+ String.valueOf(downloadedBytes) + "-");
					}
					HttpResponse response = httpClient.execute(httpGet);
					// Any non-2xx status ends this download with a failure message and leaves the
					// saved break point unchanged.
					if (response.getStatusLine().getStatusCode() < 200
							|| response.getStatusLine().getStatusCode() >= 300) {
						msg = handler.obtainMessage(4, "下载失败");
						handler.sendMessage(msg);
						return;
					}
					// Any 2xx other than 206, such as a 200 sent when the server ignores Range,
					// carries the whole file, so setLength below truncates the earlier bytes.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
						// 服务器返回完整内容，从头写入
						downloadedBytes = 0;
					}
					final HttpEntity entity = response.getEntity();
					// When resuming, the total is the remaining body length plus the bytes already
					// on disk: resuming at 4000 with a 6000-byte 206 body gives 10000.
					final long length = entity.getContentLength()
							+ downloadedBytes;
					is = entity.getContent();
					if (is != null) {
						// 只创建一个RandomAccessFile
						apkFile = new File(StorageUtil.getCacheFilePath(
								"update", "apk"));
						apkFile.createNewFile();
						apkWriter = new RandomAccessFile(apkFile, "rw");
						// Truncates the file to the resume point and writes from there, so a file
						// with offset 0 starts empty.
						apkWriter.setLength(downloadedBytes);
						apkWriter.seek(downloadedBytes);
						bis = new BufferedInputStream(is);
						byte buffer[] = new byte[2048];
						while (true) {
							int len = bis.read(buffer);
							if (len == -1 || cancelled) {
								break;
							}
							downloadedBytes += len;
							apkWriter.write(buffer, 0, len);
							// Percent of the total: 6048 of 10000 bytes gives 60. The double
							// division keeps the fraction from truncating to 0 before it is
							// multiplied.
							int precent = (int) (((double) downloadedBytes / length) * 100);
							Log.d("...while.", precent + ".precent..."
									+ downloadedBytes + ".....length" + length);
							// Posts only when the whole percent rises, so at most about 100
							// progress messages per download rather than one per 2048-byte read.
							if (precent - progress > 0) {
								Logger2.log("downloading....", precent
										+ "....%");
								// The handler's case 3 reads this field, so it must be set before
								// the message is sent.
								progress = precent;
								msg = handler.obtainMessage(3, precent);
								handler.sendMessage(msg);
							}
						}
						Log.d("UpdateService", "download byte:"
								+ downloadedBytes);
						entity.consumeContent();

					}
					 // A finished download that was not cancelled clears the break point so the
					 // next item starts at byte 0, then sends the file for the install prompt.
					 if (!cancelled) {
						// download finish 没有取消
						 saveBreakPoint(0);
						 Log.d("UpdateService", "download finish!");
						msg = handler.obtainMessage(2, apkFile);
						handler.sendMessage(msg);
					}
					 
				} catch (ClientProtocolException e) {
					msg = handler.obtainMessage(4, "下载失败");
					handler.sendMessage(msg);
					Log.d("UpdateService", "ClientProtocolException");
					
				} catch (IOException e) {
					// Only I/O failures store the offset for a Range resume; protocol and other
					// errors leave the saved value as it was.
					saveBreakPoint(downloadedBytes);
					Log.d("UpdateService", "breakPoint：" + downloadedBytes);
					msg = handler.obtainMessage(4, "下载失败");
					handler.sendMessage(msg);
					Log.d("UpdateService", "IOException");
				} catch (Exception e) {
					msg = handler.obtainMessage(4, "下载失败");
					handler.sendMessage(msg);
					Log.d("UpdateService", "Exception");
				} finally {
					// Closes the raw stream, the buffered stream and the file writer whatever the
					// outcome.
					try {
						if (is != null)
							is.close();
						if (bis != null)
							bis.close();
						if (apkWriter != null)
							apkWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		downloadThread.start();
		// Runs on the calling thread right after the worker starts; the handler adds the slot back
		// in case 2 or case 4.
		taskSlots--;
		return true;
	}

	@SuppressLint("HandlerLeak")
	final class UpdateHandler extends Handler {
		private Context context;

		public UpdateHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 2:
					// Builds an install prompt for the downloaded APK from its file URI with the
					// package-archive MIME type.
					Intent loadApkIntent = new Intent(Intent.ACTION_VIEW);
					loadApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					loadApkIntent.setAction(Intent.ACTION_VIEW);
					loadApkIntent.setDataAndType(
							Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
					// Resets progress so the next item's percentages pass the worker's rise check
					// from 0.
					progress = 0;
					// 隐藏进度条
					remoteViews.setViewVisibility(R.id.pb, View.GONE);
					remoteViews.setTextViewText(R.id.tvPB, "下载完成 点击安装");
					remoteViews.setImageViewResource(
							R.id.ivAppIcon, currentItem.getAppIcon());
					notificationManager.notify(notificationId, notification);
					pendingIntent = PendingIntent.getActivity(
							UpdateService.this, 0, loadApkIntent, PendingIntent.FLAG_IMMUTABLE);
					notification.contentIntent = pendingIntent;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.icon = R.drawable.ic_launcher;
					notification.tickerText = currentItem.getName()+"下载完成";
					notification.defaults = Notification.DEFAULT_SOUND;
					// Posts again after the content intent, icon, ticker and sound switch to the
					// completed state, so the final notification opens the installer.
					notificationManager.notify(notificationId, notification);
					taskSlots++;
					if (pendingItems.isEmpty()) {
						stopSelf();
					} else {
						// The next item gets a new id, so the completed notification stays in
						// place.
						notificationId++;
						startNextDownload();
					}
					Log.d("UpdateService", "UpdateService end");
					break;
				// Ignores msg.obj and shows the progress field.
				case 3:
					remoteViews.setTextViewText(R.id.tvPB, "已下载"
							+ progress + "%");
					remoteViews.setProgressBar(R.id.pb, 100, progress, false);
					remoteViews.setImageViewResource(
							R.id.ivAppIcon, currentItem.getAppIcon());
					remoteViews.setTextViewText(R.id.tvAppname, currentItem.getName());
					notification.contentView = remoteViews;
					notificationManager.notify(notificationId, notification);
					break;
				case 4:
					remoteViews.setTextViewText(R.id.tvPB, "下载失败");
					remoteViews.setProgressBar(R.id.pb, 100, progress, false);
					notification.contentView = remoteViews;
					notificationManager.notify(notificationId, notification);
					taskSlots++;
					if (pendingItems.isEmpty()) {
						stopSelf();
					} else {
						// Clears the shared break point before moving on, so the next file does
						// not send a Range from this failed download's offset. When no item
						// remains, the offset is kept for a later retry.
						saveBreakPoint(0);
						notificationId++;
						startNextDownload();
					}
					Log.d("UpdateService", "下载失败");
					break;
				case 0:
					// Shows msg.obj's text in a dialog with the service as its context; obj must
					// be non-null.
					Dialogs.showTitledTwoButtonDialog(context, "温馨提示", msg.obj
							.toString(), "", null, "", null);
					break;
				}
			}
		}
	}
	
	/**
	 * 获取断点位置
	 */
	public final int getBreakPoint(){
		SharedPreferences preferences = this.getSharedPreferences("breakPoint", MODE_PRIVATE);
		// Defaults to 0, which means a fresh download from the first byte.
		return preferences.getInt("position", 0);
	}
	
	/**
	 * 保存断点位置
	 */
	public final void saveBreakPoint(int position){
		// Negative offsets are stored as 0.
		if(position < 0)
			position = 0;
		SharedPreferences preferences = this.getSharedPreferences("breakPoint", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("position", position);
		// commit writes synchronously, and this can run on the worker thread, as it does from the
		// IOException handler.
		editor.commit();
	}

}
