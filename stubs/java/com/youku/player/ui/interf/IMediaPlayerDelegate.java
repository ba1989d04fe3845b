// Stand-in for the Youku player SDK's media player delegate. No video service behind it: playVideo takes the video
// id and plays a simulated clip of SIMULATED_DURATION ms, telling the attached plugin on the main Looper what a
// player would: info fetched, loading, prepared, loaded, real start, position every 500 ms, seek done, completion.
package com.youku.player.ui.interf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.youku.player.base.Orientation;
import com.youku.player.plugin.PluginOverlay;

public class IMediaPlayerDelegate {
	public static final int SIMULATED_DURATION = 60000;
	private static final int TICK = 500;

	/** What is known of the video being played. */
	public static class VideoInfo {
		private final String vid;
		private final int durationMills;
		private int progress;
		public String playType = "net";
		public String mSource = "";

		public VideoInfo(String vid, int durationMills) {
			this.vid = vid;
			this.durationMills = durationMills;
		}

		public String getVid() {
			return vid;
		}

		public int getDurationMills() {
			return durationMills;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public String getPlayType() {
			return playType;
		}

		public int getCurrentQuality() {
			return 0;
		}
	}

	public VideoInfo videoInfo;
	public String nowVid;
	public boolean isADShowing;
	public boolean isFullScreen;
	public boolean isStartPlay;
	public boolean isComplete;
	public boolean onChangeOrient;
	public Orientation currentOriention = Orientation.VERTICAL;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PluginOverlay plugin;
	private Runnable realStartHook;
	private boolean loaded;
	private boolean playing;
	private boolean orientationDisabled;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!playing || videoInfo == null) {
				return;
			}
			int position = Math.min(videoInfo.getProgress() + TICK, videoInfo.getDurationMills());
			videoInfo.setProgress(position);
			if (plugin != null) {
				plugin.OnCurrentPositionChangeListener(position);
			}
			if (position >= videoInfo.getDurationMills()) {
				onComplete();
			} else {
				handler.postDelayed(this, TICK);
			}
		}
	};

	public IMediaPlayerDelegate(Activity activity) {
		this.activity = activity;
	}

	/** The plugin told of playback events; set by the player manager's addPlugins. */
	public void setPlugin(PluginOverlay plugin) {
		this.plugin = plugin;
	}

	/** Run once each time playback really starts. */
	public void setRealStartHook(Runnable hook) {
		this.realStartHook = hook;
	}

	public void playVideo(final String vid) {
		Log.i("IMediaPlayerDelegate", "playVideo " + vid);
		handler.removeCallbacksAndMessages(null);
		nowVid = vid;
		videoInfo = new VideoInfo(vid, SIMULATED_DURATION);
		isComplete = false;
		loaded = false;
		playing = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (plugin != null) {
					plugin.onVideoInfoGetting();
					plugin.onVideoInfoGetted();
				}
			}
		});
		load();
	}

	private void load() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (plugin != null) {
					plugin.onLoadingListener();
				}
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				playing = true;
				isStartPlay = true;
				if (plugin != null) {
					plugin.OnPreparedListener();
					plugin.onLoadedListener();
					plugin.onRealVideoStart();
				}
				if (realStartHook != null) {
					realStartHook.run();
				}
				handler.postDelayed(tick, TICK);
			}
		}, TICK);
	}

	public void start() {
		if (videoInfo == null || playing) {
			return;
		}
		isComplete = false;
		if (!loaded) {
			load();
			return;
		}
		playing = true;
		isStartPlay = true;
		handler.postDelayed(tick, TICK);
	}

	public void pause() {
		playing = false;
		handler.removeCallbacks(tick);
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getDuration() {
		return videoInfo == null ? 0 : videoInfo.getDurationMills();
	}

	public void seekTo(int msec) {
		if (videoInfo == null) {
			return;
		}
		videoInfo.setProgress(Math.max(0, Math.min(msec, videoInfo.getDurationMills())));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (plugin != null) {
					plugin.OnSeekCompleteListener();
				}
			}
		});
	}

	/** Ends playback at the end of the clip and reports completion. */
	public void onComplete() {
		playing = false;
		isComplete = true;
		handler.removeCallbacks(tick);
		if (videoInfo != null) {
			videoInfo.setProgress(videoInfo.getDurationMills());
		}
		if (plugin != null) {
			plugin.onCompletionListener();
		}
	}

	/** Stops playback and unloads the clip; start() loads it again. */
	public void release() {
		handler.removeCallbacksAndMessages(null);
		playing = false;
		loaded = false;
	}

	public void setFirstUnloaded() {
		loaded = false;
		isStartPlay = false;
	}

	public void finishActivity() {
		activity.finish();
	}

	public void onVVEnd() {
		isStartPlay = false;
		Log.i("IMediaPlayerDelegate", "view ended " + nowVid);
	}

	public void setOrientionDisable() {
		orientationDisabled = true;
	}
}
