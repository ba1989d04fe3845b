/*
 * Resolves locations for queued PhotoDayGroup requests one at a time on a single background
 * thread, and calls a request's callback when resolveLocation returns true. enqueue adds work and
 * wakes the worker through the pending list's monitor. cancel removes a queued request, and stop
 * sets the stopped flag, interrupts the thread and clears the queue. The list's lock guards both
 * the queue and the stopped flag. The worker holds it only while taking the head, so resolution
 * and callbacks run unlocked.
 */
package com.landerix.kx;

import com.landerix.kx.model.PhotoDayGroup;

import java.util.ArrayList;

/**
 * 经纬度解析器
 * <br/> 执行异步解析的地理位置请求。
 */
final class GeoLocationLoader {
	
	/** 请求 */
	private static final class PendingRequest {
		PhotoDayGroup request;
		Callback callback;
	int attempts;

		PendingRequest(PhotoDayGroup request, Callback callback) {
		this.request = request;
		this.callback = callback;
		this.attempts = 0;
	}
	}
	/** 请求缓冲 */
	private final ArrayList<PendingRequest> pending = new ArrayList<PendingRequest>();
	private boolean stopped;
	private Thread thread;
	
	public GeoLocationLoader(){
		startThread();
	}
	
	/** 入队一个未解析经纬度的请求 */
	public final void enqueue(PhotoDayGroup request, Callback cb) {
		// After stop has cleared the thread, enqueuing starts a new worker, so the loader can be
		// used again.
		if (thread == null)
			startThread();
		synchronized (pending) {
			pending.add(new PendingRequest(request, cb));
			pending.notifyAll();
		}
	}
	
	/** 取消指定的请求 */
	public final boolean cancel(PhotoDayGroup request) {
		synchronized (pending) {
			boolean found = false;
			int index = 0;
			while (index < pending.size()) {
				// Matches by reference, not equals, and removes only the first match; false means
				// the request was never queued or the worker already took it.
				if (pending.get(index).request == request) {
					found = true;
					break;
				}
				index++;
			}
			if (found) {
				pending.remove(index);
				return true;
			}
			return false;
		}
	}
	
	/** 清空已缓冲的请求，并返回各请求的计数 */
	private int[] drainPendingIds() {
		synchronized (this.pending) {
			int[] ids = new int[this.pending.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = this.pending.get(i).attempts;
			}
			this.pending.clear();
			return ids;
		}
	}
	
	private void startThread() {
		if (thread != null)
			return;
		stopped = false;
		thread = new Thread(new LoaderRunnable());
		thread.setName("geo_location_loader");
		thread.start();
	}
	
	/**
	 * 停止解析线程
	 */
	public final void stop() {
		synchronized (this.pending) {
			this.stopped = true;
			this.pending.notifyAll();
		}

		if (thread != null) {
			thread.interrupt();
			drainPendingIds();
			thread = null;
		}
	}
	
	/** 地理位置解析结果 */
	public interface Callback {
		/** 地理位置解析完成 */
		void onLocated();
	}
	
	/** 请求处理线程 */
	private final class LoaderRunnable implements Runnable {

		public void run() {
			while (true) {
				PendingRequest next;
				synchronized (GeoLocationLoader.this.pending) {
					if (GeoLocationLoader.this.stopped)
						break;
					if (GeoLocationLoader.this.pending.isEmpty()) {
						try {
							// A wake from notifyAll and an interrupt both reach continue, so the
							// stopped flag is checked again before anything is taken.
							GeoLocationLoader.this.pending.wait();
						} catch (InterruptedException ignored) {
						}
						continue;
					}
					next = GeoLocationLoader.this.pending.remove(0);
				}

				if (next.request != null) {
					if (next.request.resolveLocation()) {
						if (next.callback != null)
							next.callback.onLocated();
					}
				}

			}
		}
	}
}
