/*
 * Two shared thread pools that run Runnables off the caller's thread. ProgressTask reports start,
 * progress and finish to the main thread while its body runs on whichever thread calls run.
 */
package com.rd.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {
	private static int corePoolSize = 2;
	private static int maxPoolSize = 10;
	/**
	 * Used as seconds, so idle threads above the two core threads are kept for 2000 seconds, about
	 * 33 minutes.
	 */
	private static int keepAliveSeconds = 2000;
	private static BlockingQueue<Runnable> poolQueue = new ArrayBlockingQueue<Runnable>(
			5);
	private static BlockingQueue<Runnable> scheduleQueue = new ArrayBlockingQueue<Runnable>(
			2);

	private static final AtomicInteger threadCounter = new AtomicInteger();

	private static ThreadFactory threadFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "KXThreadPool thread:"
					+ threadCounter.getAndIncrement());
		}
	};

	/**
	 * New threads beyond the core start only once the queue of 5 is full. Tasks 1 and 2 get core
	 * threads, tasks 3 to 7 wait in the queue, and tasks 8 to 15 add threads up to 10. A 16th task
	 * arriving while all are busy throws RejectedExecutionException.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
			corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
			poolQueue, threadFactory);

	/**
	 * One task runs and two wait; a fourth task starts a second thread, and a fifth arriving while
	 * all are busy is rejected.
	 */
	private static ThreadPoolExecutor serialExecutor = new ThreadPoolExecutor(
			1, 2, 10L, TimeUnit.SECONDS, scheduleQueue,
			threadFactory);

	public static void execute(Runnable r) {
		executor.execute(r);
	}

	public static void executeBackground(Runnable r) {
		serialExecutor.execute(r);
	}

	public static abstract class ProgressTask implements Runnable {

		private boolean running = false;

		Handler handler = new Handler(Looper.getMainLooper(),
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == 0) {
							onStart();
						} else if (msg.what == 1) {
							running = false;
							onFinish();
						} else if (msg.what == 2) {
							onProgress(Integer.parseInt(msg.obj.toString()));
						}
						return false;
					}
				});

		public void onStart() {

		}

		public abstract void doInBackground();

		public void onFinish() {

		}

		public void onProgress(int progress) {

		}

		/**
		 * Has an effect only from the start of run until the main thread handles the finish
		 * message; onProgress then receives the value on the main thread.
		 */
		protected final void publishProgress(int progress) {
			if (running) {
				Message msg = handler.obtainMessage(2);
				msg.obj = progress;
				msg.sendToTarget();
			}
		}

		@Override
		public void run() {
			running = true;
			handler.sendEmptyMessage(0);
			doInBackground();
			handler.sendEmptyMessage(1);
		}
	}
}
