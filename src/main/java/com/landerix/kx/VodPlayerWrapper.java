/*
 * Wraps a LeCloud VODPlayCenter and turns its numeric state callbacks into events. Position ticks,
 * buffering, completion and errors go to a TextureViewPlayer.PlayerListener; duration and state
 * changes go to a PlaybackControlListener. createPlayer must run before the playback methods act,
 * and by then the callback needs both listeners set. The playing, paused and hasPlayed flags, set
 * by the callback and by suspend, decide how the resume methods restart.
 */
package com.landerix.kx;

import android.app.Activity;
import android.os.Handler;

import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
import com.landerix.kx.player.TextureViewPlayer;

/**
 * vod播放器封装类，与 LetvPlayerController结合使用
 * 
 */
final class VodPlayerWrapper {
	public VodPlayerWrapper(Activity activity) {
		this.activity = activity;
	}

	public VODPlayCenter getPlayer() {
		return player;
	}

	public void setPositionListener(TextureViewPlayer.PlayerListener positionListener) {
		this.positionListener = positionListener;
	}

	public void setControlListener(PlaybackControlListener controlListener) {
		this.controlListener = controlListener;
	}

	/**
	 * 播放回调播放状态监听类
	 * 
	 */
	public static interface PlaybackControlListener {
		public void onPlaybackStateChanged();

		public void onDurationKnown(int durationSecond);
	}

	protected TextureViewPlayer.PlayerListener positionListener;

	private PlaybackControlListener controlListener;

	public void setSeekPosition(int position) {
		this.seekPosition = position;

	}

	/**
	 * Pending seek stored by the controller and used up by resumePlayback; 0 means none.
	 */
	private int seekPosition = 0;

	/**
	 * Does nothing while in state 2. With the flag set in state 3, a pending seek wins over
	 * resuming, and a negative one is clamped; for example, setSeekPosition(-5) seeks to 0 and
	 * clears it. Otherwise, if state 5 has been seen since the last state 8, the stored video
	 * plays again from the start.
	 */
	public void resumePlayback() {
		boolean isPlaying = player != null && player.getCurrentPlayState() == 2;
		if (player != null && !isPlaying) {
			if (this.playing) {
				if (this.seekPosition != 0) {
					if (player != null) {
						if (this.seekPosition < 0) {
							this.seekPosition = 0;
						}
						player.seekTo(seekPosition);
						this.seekPosition = 0;
					}
				} else {
					player.resumeVideo();
				}
			} else if (hasPlayed) {
				player.playVideo(videoId, videoKey, "", "", "", false);
			}
		}
	}

	public void playVideo(String id, String k) {
		this.videoId = id;
		this.videoKey = k;
		if (player != null) {
			player.playVideo(videoId, videoKey, "", "", "", false);
		}
	}

	public void pause() {
		if (player != null) {
			player.pauseVideo();
		}
	}

	public void stop() {
		if (player != null) {
			player.stopVideo();
		}
	}

	/**
	 * Only suspend sets paused, so this acts after suspend but not after pause. In state 3 it
	 * resumes; otherwise it starts the stored video again.
	 */
	public void resumeIfPaused() {
		if (player != null && this.paused) {
			if (player.getCurrentPlayState() == 3) {
				this.paused = false;
				player.resumeVideo();
			} else {
				player.playVideo(videoId, videoKey, "", "", "");
			}
		}
	}

	public void suspend() {
		if (this.player != null) {
			this.player.pauseVideo();
			this.paused = true;
		}
	}

	private boolean paused = false;

	public void release() {
		// The ticks stop before the player is destroyed, because each tick reads the player's
		// position.
		this.handler.removeCallbacks(this.progressTick);
		player.destroyVideo();
		this.player = null;
		this.paused = false;
		this.controlListener = null;
	}

	private String videoId = "";

	private String videoKey = "";
	private boolean hasPlayed = false;
	private boolean playing = false;
	Handler handler = new Handler();
	/**
	 * Sends the position scaled by 1000 and reposts itself every 100 ms until removed.
	 */
	Runnable progressTick = new Runnable() {

		@Override
		public void run() {
			if (positionListener != null) {
				positionListener.onPositionChanged(null, player.getCurrentPosition() * 1000);
			}
			handler.postDelayed(progressTick, 100);
		}
	};

	public void createPlayer() {
		this.player = new VODPlayCenter(this.activity, false);
		this.player.changeOrientation(1);
		this.player.setPlayerStateCallback(new PlayerStateCallback() {
			boolean initialController = true;
			// 首先加载影片
			boolean firstTimes = true;

			@Override
			public void onStateChange(int stateCode, Object... inObjects) {
				// Any state other than 2 and 7 stops the position ticks.
				if (stateCode != 2 && stateCode != 7) {
					handler.removeCallbacks(progressTick);
				}
				if (stateCode == 0) {

				} else if (stateCode == 1) {

				} else if (stateCode == 2) {
					// 开始播放
					if (firstTimes) {
						// The first state 2 after creation or after state 5 reports prepared and
						// the duration.
						positionListener.onPrepared(null);
						firstTimes = false;
						controlListener.onDurationKnown((int) player.getTotalDuration());
					}
					controlListener.onPlaybackStateChanged();
					playing = false;
					handler.post(progressTick);
				} else if (stateCode == 3) {
					playing = true;
					controlListener.onPlaybackStateChanged();
					if (positionListener != null) {

					}
				} else if (stateCode == 4) {
					if (positionListener != null) {

					}
				} else if (stateCode == 5) {
					// 播放结束之类的
					if (positionListener != null) {
						// hasPlayed lets resumePlayback replay the video. firstTimes is reset, so
						// the next start reports prepared and the duration again.
						hasPlayed = true;
						positionListener.onCompletion();
						firstTimes = true;
					}
				} else if (stateCode == 6) {
					if (positionListener != null) {

					}
				} else if (stateCode == 7) {
					if (positionListener != null) {
						playing = false;
						handler.post(progressTick);
					}
				} else if (stateCode == 8) {
					if (positionListener != null) {
						hasPlayed = false;
						positionListener.onBufferingChanged(true);
					}
				} else if (stateCode == 9) {
					if (positionListener != null) {
						if (initialController) {
							initialController = false;
						}
						positionListener.onBufferingChanged(false);
					}
				} else if (stateCode == -1) {
					if (positionListener != null) {
						positionListener.onError(-1, 0);
					}
				}
			}
		});
	}

	public void setOrientation(int orientation) {
		if (player != null) {
			player.changeOrientation(orientation);
		}
	}

	private VODPlayCenter player;
	private Activity activity;
}
