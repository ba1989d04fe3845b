// Stand-in for the LeCloud skin's on-demand player: no stream service behind it. playVideo takes the ids and plays a
// simulated clip of SIMULATED_DURATION seconds, reporting states on the main Looper as the player would:
// 8 buffering, 9 buffered, 2 playing, 3 paused, 7 resumed, 4 stopped, 5 completed.
package com.lecloud.skin.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.lecloud.skin.BasePlayCenter;
import com.lecloud.skin.PlayerStateCallback;

public class VODPlayCenter extends BasePlayCenter {
	public static final int SIMULATED_DURATION = 60;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_STOPPED = 4;
	private static final int STATE_COMPLETED = 5;
	private static final int EVENT_RESUMED = 7;
	private static final int EVENT_BUFFERING = 8;
	private static final int EVENT_BUFFERED = 9;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FrameLayout playerView;
	private final SurfaceView surfaceView;
	private PlayerStateCallback callback;
	private int state = STATE_IDLE;
	private int position;
	private int orientation;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (state != STATE_PLAYING) {
				return;
			}
			position++;
			if (position >= SIMULATED_DURATION) {
				position = SIMULATED_DURATION;
				state = STATE_COMPLETED;
				report(STATE_COMPLETED);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public VODPlayCenter(Context context, boolean live) {
		super(context);
		playerView = new FrameLayout(context);
		surfaceView = new SurfaceView(context);
		playerView.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void setPlayerStateCallback(PlayerStateCallback callback) {
		this.callback = callback;
	}

	public void changeOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void playVideo(String uu, String vu, String key, String checkCode, String payName) {
		playVideo(uu, vu, key, checkCode, payName, false);
	}

	public void playVideo(String uu, String vu, String key, String checkCode, String payName, boolean fromStart) {
		Log.i("VODPlayCenter", "playVideo uu=" + uu + " vu=" + vu);
		handler.removeCallbacks(tick);
		position = 0;
		state = STATE_IDLE;
		report(EVENT_BUFFERING);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (state != STATE_IDLE) {
					return;
				}
				report(EVENT_BUFFERED);
				state = STATE_PLAYING;
				report(STATE_PLAYING);
				handler.postDelayed(tick, 1000);
			}
		}, 500);
	}

	public void pauseVideo() {
		if (state == STATE_PLAYING) {
			handler.removeCallbacks(tick);
			state = STATE_PAUSED;
			report(STATE_PAUSED);
		}
	}

	public void resumeVideo() {
		if (state == STATE_PAUSED) {
			state = STATE_PLAYING;
			report(EVENT_RESUMED);
			handler.postDelayed(tick, 1000);
		}
	}

	/** Seeks to the given second; a paused or finished clip plays on from there. */
	public void seekTo(int second) {
		position = Math.max(0, Math.min(second, SIMULATED_DURATION - 1));
		if (state == STATE_PAUSED || state == STATE_COMPLETED) {
			handler.removeCallbacks(tick);
			state = STATE_PLAYING;
			report(EVENT_RESUMED);
			handler.postDelayed(tick, 1000);
		}
	}

	public void stopVideo() {
		handler.removeCallbacks(tick);
		if (state != STATE_IDLE) {
			state = STATE_STOPPED;
			report(STATE_STOPPED);
		}
	}

	public void destroyVideo() {
		handler.removeCallbacksAndMessages(null);
		state = STATE_IDLE;
		callback = null;
	}

	public int getCurrentPlayState() {
		return state;
	}

	/** In seconds. */
	public int getCurrentPosition() {
		return position;
	}

	/** In seconds. */
	public long getTotalDuration() {
		return SIMULATED_DURATION;
	}

	@Override
	public View getPlayerView() {
		return playerView;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	private void report(final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStateChange(code);
				}
			}
		});
	}
}
