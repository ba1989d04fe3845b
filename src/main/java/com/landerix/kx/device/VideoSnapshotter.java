/*
 * Wraps a native video snapshot handle: configure opens it for a video path, captureFrame renders
 * the frame at a given time into a caller bitmap, and release closes it and recycles held bitmaps.
 * A handle of 0 means nothing is open.
 */
package com.landerix.kx.device;

import android.graphics.Bitmap;

import com.landerix.kx.MobileVideoSnapshot;

public final class VideoSnapshotter {
	public interface SnapshotListener {
	}

	private String videoPath;
	private Object lock = new Object();
	private int width;
	private int height;
	private int frameTime;
	private int flags = 0;
	private int status = 0;
	private int snapshotHandle;
	private Bitmap frameBitmap = null;
	private Bitmap thumbBitmap = null;
	private Thread snapshotThread;
	private SnapshotListener callback;

	public void release() {
		this.callback = null;
		if (this.frameBitmap != null) {
			this.frameBitmap.recycle();
			this.frameBitmap = null;
		}
		if (this.thumbBitmap != null) {
			this.thumbBitmap.recycle();
			this.thumbBitmap = null;
		}
		// With a worker thread, the field is zeroed before join and the saved copy is closed only
		// after the thread ends, so the native handle outlives the thread.
		if (this.snapshotHandle != 0) {
			int i = this.snapshotHandle;
			if (this.snapshotThread != null) {
				this.snapshotHandle = 0;
				try {
					this.snapshotThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				MobileVideoSnapshot.endSnapShot(i);
				
			} else {
				MobileVideoSnapshot.endSnapShot(this.snapshotHandle);
				this.snapshotHandle = 0;
			}
		}
		System.gc();
	}

	public void configure(String path, int width, int height, int frameTime) {
		this.videoPath = path;
		this.width = width;
		this.height = height;
		this.frameTime = frameTime;
		this.callback = null;

		// The handle opens only when height and frameTime are positive; width is not checked.
		if (this.height > 0 && this.frameTime > 0) {
			this.snapshotHandle = MobileVideoSnapshot.startSnapshot(this.videoPath);
		}
		
	}

	public boolean captureFrame(Bitmap snapshotBitmap, int frameTime) {
	    return this.snapshotHandle != 0 && snapshotBitmap != null && !snapshotBitmap.isRecycled() && MobileVideoSnapshot.getSnapshot(snapshotHandle, frameTime, snapshotBitmap, false);
	}
}
