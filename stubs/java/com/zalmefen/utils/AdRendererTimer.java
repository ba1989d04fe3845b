// Stand-in for the ad SDK's renderer timer: once started, tells its handler each elapsed second and then that the
// given duration is over, on the main Looper.
package com.zalmefen.utils;

import android.os.Handler;
import android.os.Looper;

public class AdRendererTimer {

	public interface EventHandler {
		void onTimer(int currentTimestamp);

		void onTimerComplete();
	}

	private final int durationSeconds;
	private final EventHandler handler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int elapsed;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			elapsed++;
			handler.onTimer(elapsed);
			if (elapsed >= durationSeconds) {
				handler.onTimerComplete();
			} else {
				mainHandler.postDelayed(this, 1000);
			}
		}
	};

	public AdRendererTimer(int durationSeconds, EventHandler handler) {
		this.durationSeconds = durationSeconds;
		this.handler = handler;
	}

	public void start() {
		mainHandler.removeCallbacks(tick);
		elapsed = 0;
		if (durationSeconds <= 0) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handler.onTimerComplete();
				}
			});
		} else {
			mainHandler.postDelayed(tick, 1000);
		}
	}
}
