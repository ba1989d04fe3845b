/*
 * Provides an abstract overlay plugin that turns the media player delegate's callbacks into
 * dock-view visibility changes, seek, replay and completion actions, and error handling. The flags
 * firstLoaded, m_bRealStarted and infoFail are reset when a new video's info arrives, and are set
 * by the load, real-start and info-failure callbacks. These flags then decide how playVideo, taps
 * and the back key behave. Showing the dock, the first load of a video and the back key each call
 * userAction, which restarts a 4000 ms timer on hideHandler that hides the dock again. Any error
 * sets the error flag, which blocks completion handling until the next load clears it.
 */
package com.youku.player.plugin;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.baseproject.image.ImageResizer;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.youku.player.Track;
import com.youku.player.base.GoplayException;
import com.youku.player.base.Orientation;
import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.goplay.Profile;
import com.youku.player.ui.R;
import com.youku.player.ui.interf.IMediaPlayerDelegate;
import com.youku.player.util.DetailMessage;
import com.youku.player.util.PlayerUtil;

public abstract class PluginExternPlayer extends PluginOverlay implements
		DetailMessage {

	private String TAG = "PluginExternPlayer";
	/**
	 * Set by the first onLoadedListener of the current video and cleared whenever a new video
	 * begins; back only restarts the hide timer once it is set.
	 */
	private boolean firstLoaded = false;
	/**
	 * Set by onVideoInfoGetFail and cleared by onVideoInfoGetted; while set, playVideo retries the
	 * already known vid instead of releasing and loading the given one.
	 */
	private boolean infoFail = false;

	/**
	 * Set by onRealVideoStart; until then taps do nothing and the timed hide leaves the dock
	 * alone.
	 */
	private boolean m_bRealStarted;
	/**
	 * Holds the dock state this class last requested; taps flip it and the HIDE_ALL message forces
	 * it to false.
	 */
	private boolean m_bDockViewShowing;

	protected long lastInteractTime = 0;

	/**
	 * Called with the new dock visibility every time a tap or the hide timer changes
	 * m_bDockViewShowing.
	 */
	protected abstract void onSetDockViewVisiability(boolean bVisible);

	private YoukuBasePlayerManager mBasePlayerManager;

	/**
	 * While the user drags, progress is only echoed back to the bar, and only with internet; the
	 * player is not touched until the finger lifts.
	 */
	SeekBar.OnSeekBarChangeListener mBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (Util.hasInternet()) {
				if (fromUser) {
					Logger.d(TAG, "onProgressChanged: " + progress);
					seekBar.setProgress(progress);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Logger.d(TAG, "onStartTrackingTouch");
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Logger.d(TAG, "onStopTrackingTouch");
			// Seeking happens once on release through seekChange, so a drag does not issue one
			// seekTo per progress step.
			seekChange(seekBar);
		}
	};

	private Activity mActivity;

	public PluginExternPlayer(YoukuBasePlayerManager videoController,IMediaPlayerDelegate playerView) {
		super(videoController.getBaseActivity(), playerView);
		mBasePlayerManager = videoController;
		mActivity = videoController.getBaseActivity();
		if (playerView != null && playerView.videoInfo != null) {
			playerView.videoInfo.getVid();
		}
		// Taps toggle the dock only after the real video has started; showing it also restarts the
		// auto-hide timer.
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_bRealStarted) {
					if (m_bDockViewShowing) {
						m_bDockViewShowing = false;
						onSetDockViewVisiability(m_bDockViewShowing);
					} else {
						m_bDockViewShowing = true;
						onSetDockViewVisiability(m_bDockViewShowing);
						userAction();
					}
				}
			}
		});
	}

	/**
	 * Normally releases the player, marks it unloaded and plays vid. After an info failure it
	 * skips the release and retries in order: the vid from videoInfo, then nowVid if non-empty,
	 * and only then the vid passed in.
	 */
	public void playVideo(String vid) {
		if (mMediaPlayerDelegate != null) {
			if (!infoFail) {
				mMediaPlayerDelegate.release();
				mMediaPlayerDelegate.setFirstUnloaded();
				mMediaPlayerDelegate.playVideo(vid);
			} else {
				if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.videoInfo != null) {
					mMediaPlayerDelegate.playVideo(mMediaPlayerDelegate.videoInfo.getVid());
					mMediaPlayerDelegate.setFirstUnloaded();
				} else if (!TextUtils.isEmpty(mMediaPlayerDelegate.nowVid)) {
					mMediaPlayerDelegate.playVideo(mMediaPlayerDelegate.nowVid);
					mMediaPlayerDelegate.setFirstUnloaded();
				} else {
					mMediaPlayerDelegate.playVideo(vid);
					mMediaPlayerDelegate.setFirstUnloaded();
				}
			}
		}
	}

	protected int selectedFormat = 5;

	/**
	 * Replays from the start: release and reset, clear the per-video flags through
	 * onVideoInfoGetted, start, rewind both the stored progress and the player to 0, then disable
	 * orientation changes.
	 */
	public void restart() {
		if (mMediaPlayerDelegate != null) {
			mMediaPlayerDelegate.release();
			mMediaPlayerDelegate.setFirstUnloaded();
			onVideoInfoGetted();
			mMediaPlayerDelegate.start(); // 继续播放
			if (mMediaPlayerDelegate.videoInfo != null) {
				mMediaPlayerDelegate.videoInfo.setProgress(0);
			}
			mMediaPlayerDelegate.seekTo(0);
			restartFromComplete();
		}
	}

	/**
	 * Example with max 100: progress 100 stores the full duration as progress and reports
	 * completion; progress 40 stores 40, resumes playback if paused and seeks to 40. The max > 0
	 * check stops an empty bar (max 0, progress 0) from counting as completion, so it seeks to 0
	 * instead.
	 */
	protected void seekChange(SeekBar seekBar) {
		if (mMediaPlayerDelegate != null) {
			// seeking to the very end counts as completion
			if (seekBar != null && seekBar.getProgress() == seekBar.getMax()
					&& seekBar.getMax() > 0) {
				if (mMediaPlayerDelegate.videoInfo != null) {
					mMediaPlayerDelegate.videoInfo
							.setProgress(mMediaPlayerDelegate.videoInfo
									.getDurationMills());
				}
				mMediaPlayerDelegate.onComplete();
			} else {
				if (mMediaPlayerDelegate.videoInfo != null) {
					mMediaPlayerDelegate.videoInfo.setProgress(seekBar
							.getProgress());
				}
				// Playback is resumed before the seek, so it continues from the new position.
				if (!mMediaPlayerDelegate.isPlaying()) {
					startPlay();
				}
				mMediaPlayerDelegate.seekTo(seekBar.getProgress());
			}
		}
	}

	/**
	 * While an ad is showing, playback is started through the player manager instead of the
	 * delegate.
	 */
	protected void startPlay() {
		if (mMediaPlayerDelegate != null) {
			if (mMediaPlayerDelegate.isADShowing) {
				mBasePlayerManager.startPlay();
			} else {
				mMediaPlayerDelegate.start();
			}
		}
	}

	public void setVideoImage(final ImageResizer mImageDownLoader,
			final String imgUrl) {
	}

	int Adaptation_lastPercent = 0;

	@Override
	public void onBufferingUpdateListener(int percent) {
		if (mActivity == null)
			return;
	}

	/**
	 * Completion is ignored after an error, until onLoadedListener clears the flag, and while the
	 * plugin is disabled; playComplete runs on the activity's UI thread.
	 */
	@Override
	public void onCompletionListener() {
		if (mMediaPlayerDelegate != null && !error && pluginEnable) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					playComplete();
				}
			});
		}
	}

	/**
	 * Set by every call to onErrorListener and cleared only in onLoadedListener.
	 */
	private boolean error;

	/**
	 * Returns needAlert. For example, what 1002 outside full screen with no ad shows the alert and
	 * returns true, while the same error in full screen shows the alert but returns false because
	 * needAlert is still unset.
	 */
	@Override
	public boolean onErrorListener(int what, int extra) {
		boolean needAlert = false;
		Logger.e(TAG, "播放错误 onErrorListener-->" + what);
		error = true;
		// A finishing activity returns true at once, before the player is released or any alert is
		// shown.
		if (mActivity != null && mActivity.isFinishing()) {
			needAlert = true;
			return needAlert;
		}
		mMediaPlayerDelegate.release();
		if (mMediaPlayerDelegate != null) {
			Logger.e(TAG, "播放错误 onErrorListener--> #0");
			if (mMediaPlayerDelegate.isFullScreen) {
				showAlert();
				return needAlert;
			}
			Logger.e(TAG, "播放错误 onErrorListener--> #1");
			mMediaPlayerDelegate.isStartPlay = false;
			needAlert = true;
			if (mMediaPlayerDelegate.isADShowing) {
				showAlert();
				return needAlert;
			} else if (what == 1006) {
				showAlert();
				return needAlert;
			} else if (what == 1002) {
				showAlert();
				return needAlert;
			} else if (what == 1009) {
				showAlert();
				return needAlert;
			} else if (what == 1010) {
				showAlert();
				return needAlert;
			} else if (what == 1009
					&& mMediaPlayerDelegate.currentOriention == Orientation.VERTICAL) {
				playComplete();
				return needAlert;
			} else {
				// Codes that match none of the checks above are split by videoInfo.playType; a
				// type other than local or net goes straight to the alert below.
				if (mMediaPlayerDelegate.videoInfo != null
						&& "local".equals(mMediaPlayerDelegate.videoInfo.playType)) {
					// 本地
					if (what == 1005) {
						playComplete();
					} else if (what == 1006) { // 本地文件损坏
						PlayerUtil.showTips("本地文件已损坏");
						Track.onError(
								mActivity,
								mMediaPlayerDelegate.videoInfo.getVid(),
								Profile.GUID,
								mMediaPlayerDelegate.videoInfo.playType,
								"-106",
								mMediaPlayerDelegate.videoInfo.mSource,
								mMediaPlayerDelegate.videoInfo
										.getCurrentQuality(),
								mMediaPlayerDelegate.videoInfo.getProgress(),
								mMediaPlayerDelegate.isFullScreen);
					} else if (what == 1007) {
						mMediaPlayerDelegate.finishActivity();
					} else if (what == 1008) {
						playComplete();
						return needAlert;
					} else if (what == 1009) {
						playComplete();
						return needAlert;
					}
					mMediaPlayerDelegate.setFirstUnloaded();
					mMediaPlayerDelegate.release();
					mMediaPlayerDelegate.finishActivity();
					// 本地播放，退出deteailaciviti
					needAlert = true;
					return needAlert;
				} else if (mMediaPlayerDelegate.videoInfo != null
						&& "net".equals(mMediaPlayerDelegate.videoInfo.playType)) {
					// 网络
					if (what == 1005) {
						PlayerUtil.showTips(R.string.tips_not_responding);
					} else if (what == 1006) {
						PlayerUtil.showTips(R.string.tips_not_responding);
					} else if (what == 1010) {
						PlayerUtil.showTips(R.string.tips_not_responding);
					}
				}
			}
		}

		showAlert();
		needAlert = true;

		return needAlert;
	}

	/**
	 * Local videos get a native-error tip and message id; all other play types get the timeout id.
	 */
	public void showAlert() {
		Logger.e(TAG, "showAlert()--> #0");
		if (mMediaPlayerDelegate != null
				&& mMediaPlayerDelegate.videoInfo != null
				&& "local".equals(mMediaPlayerDelegate.videoInfo.getPlayType())) {
			// 本地
			Logger.e(TAG, "showAlert()--> #1");
			PlayerUtil.showTips(R.string.player_error_native);
			alertRetry(mActivity, R.string.player_error_native);
		} else {
			alertRetry(mActivity, R.string.Player_error_timeout);
		}
	}

	/**
	 * Does nothing if the activity is finishing. Otherwise, on the UI thread it releases the
	 * player; outside full screen it also clears isStartPlay, and in vertical orientation with
	 * video info present it ends the view session through onVVEnd.
	 */
	public void alertRetry(Activity activity, final int resId) {
		if (activity.isFinishing())
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMediaPlayerDelegate != null) {
					mMediaPlayerDelegate.release();
				}
				if (mMediaPlayerDelegate != null
						&& !mMediaPlayerDelegate.isFullScreen) {
					mMediaPlayerDelegate.isStartPlay = false;
					if (mMediaPlayerDelegate.videoInfo != null
							&& Orientation.VERTICAL
									.equals(mMediaPlayerDelegate.currentOriention)) {
						// 竖屏
						mMediaPlayerDelegate.onVVEnd();
					}
				}
			}
		});
	}

	@Override
	public void OnPreparedListener() {
		Log.d(TAG, "OnPreparedListener");
	}

	@Override
	public void OnVideoSizeChangedListener(int width, int height) {
	}

	/**
	 * Ignored once the video has completed. Only the first load per video starts the hide timer,
	 * and every load clears the error flag so completion is handled again.
	 */
	@Override
	public void onLoadedListener() {
		Log.d(TAG, "onLoadedListener");
		if (mMediaPlayerDelegate != null && !mMediaPlayerDelegate.isComplete) {
			if (!firstLoaded) {
				firstLoaded = true;
				userAction();
			}
			error = false;
		}
	}

	@Override
	public void onLoadingListener() {

	}

	private void restartFromComplete() {
		if (mMediaPlayerDelegate != null) {
			mMediaPlayerDelegate.setOrientionDisable();
		}
	}

	/**
	 * When Profile.from is 2 or 3 the activity is finished. In every other case, playback is
	 * marked complete on the delegate and on Track, and the activity stays open.
	 */
	protected void playComplete() {
		Logger.e(TAG, "playComplete()");
		if (mMediaPlayerDelegate != null && pluginEnable) {
			if (Profile.from == 2
					|| Profile.from == 3) {
				mMediaPlayerDelegate.finishActivity();
			} else {
				mMediaPlayerDelegate.isStartPlay = false;
				Track.setplayCompleted(true);
				mMediaPlayerDelegate.isComplete = true;
			}
		}
	}

	@Override
	public void newVideo() {

	}

	/**
	 * ADJUST_SAME leaves the level unchanged. In full screen it only plays the feedback sound;
	 * otherwise it shows the system volume UI for the music stream.
	 */
	@Override
	public void onVolumnUp() {
		if(mActivity != null){
			AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
			if(mMediaPlayerDelegate != null && mMediaPlayerDelegate.isFullScreen)
				am.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_PLAY_SOUND);
			else
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		}
	}

	/**
	 * Behaves exactly like onVolumnUp, with the same ADJUST_SAME direction and flags.
	 */
	@Override
	public void onVolumnDown() {
		if(mActivity != null){
			AudioManager am = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
			if(mMediaPlayerDelegate != null && mMediaPlayerDelegate.isFullScreen){
				am.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_PLAY_SOUND);
			}
			else
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		}
		
	}

	@Override
	public void onMute(boolean b) {

	}

	/**
	 * Resets the load and start flags but keeps infoFail, so an earlier info failure still steers
	 * playVideo.
	 */
	@Override
	public void onVideoChange() {
		firstLoaded = false;
		m_bRealStarted = false;

	}

	@Override
	public void onVideoInfoGetting() {
		playANewVideo();
	}

	/**
	 * Also re-disables orientation changes, like restartFromComplete does after a replay.
	 */
	private void playANewVideo() {
		firstLoaded = false;
		m_bRealStarted = false;
		restartFromComplete();
	}

	/**
	 * Clearing infoFail here sends the next playVideo call back to the normal release-and-load
	 * path.
	 */
	@Override
	public void onVideoInfoGetted() {
		firstLoaded = false;
		m_bRealStarted = false;
		infoFail = false;

		Log.d(TAG, "onVideoInfoGetted");

		if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.videoInfo != null) {
			mMediaPlayerDelegate.videoInfo.getVid();
		}

	}

	@Override
	public void onVideoInfoGetFail(boolean canRetry) {
		infoFail = true;
	}

	@Override
	public void onRealVideoStart() {
		m_bRealStarted = true;
	}

	@Override
	public void setVisible(boolean isVisible) {

	}

	@Override
	public void onNotifyChangeVideoQuality() {
	}

	/**
	 * Only HIDE_ALL is acted on, and only after the real video has started, so the dock cannot be
	 * hidden during loading or an ad.
	 */
	private Handler hideHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_ALL:
				if (m_bRealStarted) {
					m_bDockViewShowing = false;
					onSetDockViewVisiability(m_bDockViewShowing);
				}
				break;
			}
		}

	};
	private final int HIDE_CONTROL = 1001;
	private final int HIDE_TITLE = 1002;
	private final int HIDE_ALL = 1003;

	/**
	 * Removes every pending message before posting HIDE_ALL 4000 ms later, so each interaction
	 * pushes the hide back: taps at 0 s and 3 s hide the dock at 7 s, not 4 s.
	 */
	protected void userAction() {
		if (hideHandler != null) {
			hideHandler.removeCallbacksAndMessages(null);
			hideHandler.sendEmptyMessageDelayed(HIDE_ALL, 4000);
		}
	}

	/**
	 * Before the first load, the back key leaves the hide timer alone.
	 */
	@Override
	public void back() {

		if (firstLoaded) {
			userAction();
		}
	}

	@Override
	public void onPluginAdded() {
		super.onPluginAdded();
		if (mMediaPlayerDelegate != null && !mMediaPlayerDelegate.onChangeOrient) {
			mMediaPlayerDelegate.onChangeOrient = false;
		}
	}

	@Override
	public void onUp() {
	}

	@Override
	public void onDown() {

	}

	@Override
	public void onFavor() {
	}

	@Override
	public void onUnFavor() {
	}

	@Override
	public void onADplaying() {
		
	}

	@Override
	public void onRealVideoStarted() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onClearUpDownFav() {
	}

	@Override
	public void onPlayNoRightVideo(GoplayException e) {
		
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onPlayReleateNoRightVideo() {
		
	}
}
