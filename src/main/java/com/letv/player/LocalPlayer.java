/*
 * Plays one media URI through Android's MediaPlayer onto a SurfaceView and reports progress to a
 * PlayerCallback as integer codes. The constructor only creates the player; it is prepared once a
 * valid surface exists, through attachSurfaceView or surfaceCreated, which both call initPlayer.
 * MediaPlayer callbacks then drive the status field: onPrepared starts playback, while pause,
 * stop, seek and errors move it between the listed values. When the surface is destroyed the
 * player is released with its position kept, and playerResume rebuilds it so that onPrepared seeks
 * back to that position.
 */
package com.letv.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public final class LocalPlayer extends PlayerBase implements MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
	int videoHeight;
	int videoWidth;
	String dataSource;
	private static final String TAG = "NativeStreamingPlayer";
	/**
	 * Set by onVideoSizeChanged for nonzero sizes; on its size branch, onPrepared starts playback
	 * only if this is already true.
	 */
	boolean videoSizeValid;
	boolean renderReady;
	int bufferedPercent = 0;
	/**
	 * Position in milliseconds, saved on pause, stop and release; a nonzero value makes the next
	 * onPrepared resume instead of starting fresh.
	 */
	int lastPosition = 0;
	public MediaPlayer mediaPlayer = null;
	SurfaceView surfaceView = null;
	SurfaceHolder surfaceHolder = null;
	/**
	 * Stops the player from being prepared twice for one surface; cleared by release, and by
	 * onPrepared when the surface is gone.
	 */
	boolean surfaceInit = false;
	// -1 created, 0 preparing, 1 error, 11 stopped, 12 surface destroyed,
	// 13 completed, 20 prepared, 21 playing, 22 paused
	private int status = -1;
	/**
	 * True only between onPrepared and release; earlier seeks are parked in pendingSeek, in
	 * seconds, where 0 means none.
	 */
	private boolean seekReady = false;
	private float pendingSeek = 0.0f;

	PlayerCallback callback;

	/**
	 * Only creates the MediaPlayer; nothing is prepared until a valid surface is attached.
	 */
	public LocalPlayer(String uri){
		this.dataSource = uri;
		status = -1;
		bufferedPercent = 0;
		lastPosition = 0;
		mediaPlayer = null;
		surfaceView = null;
		surfaceHolder = null;
		
		if (mediaPlayer != null) {
			forceStop();
		}
		mediaPlayer = new MediaPlayer();
	}
	/**
	 * Reuses or creates the player and resets it. It registers this object as every listener and
	 * the current surfaceHolder as the display, then prepares asynchronously, so onPrepared
	 * arrives later. On success it reports 2; an IOException reports -1 and leaves status
	 * unchanged.
	 */
	private void initPlayer() {
		Log.i(TAG,"[LocalPlayer] [initPlayer]");
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(dataSource);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
			status = 0;
			Log.d(TAG, "[LocalPlayer] [initPlayer], player is prepare");
			if (callback != null) {
				callback.videoStatus(2, 0, 0);
			}
		} catch (IOException e) {
			if (callback != null) {
				callback.videoStatus(-1, 0, 0);
			}
			e.printStackTrace();
		}
	}

	/***
	 * player play()
	 * 
	 * @return boolean
	 */
	@Override
	public final boolean play() {
		// Starts only from status 20 or above, yet returns true whenever a player object exists,
		// even if nothing started.
		if (mediaPlayer != null) {
			if (status >= 20) {
				Log.d(TAG, "[LocalPlayer] player start");
				mediaPlayer.start();
				status = 21;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * 停止播放
	 */
	@Override
	public final void stop() {
		if (mediaPlayer != null) {
			Log.d(TAG, "[LocalPlayer] [stop] player stop");
			// Saved so that playerGetCurrentPosition can report where playback stopped.
			lastPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
			status = 11;
		}
	}

	@Override
	public final void forceStop() {
		if (mediaPlayer != null) {
			// release nulls mediaPlayer, so most later calls do nothing; status 11 also keeps
			// playerResume from rebuilding the player.
			release();
			Log.d(TAG, "[LocalPlayer] [forceStop] player get last currenDuration:"
							+ lastPosition);
			surfaceView = null;
			if (surfaceHolder != null) {
				// Unregistered so that later surface events no longer reach this player.
				surfaceHolder.removeCallback(this);
			}
			surfaceHolder = null;
			status = 11;
			if (callback != null) {
				callback.videoStatus(19, 0, 0);
			}
			Log.d(TAG, "[LocalPlayer] [forceStop] player release");
		}
	}

	@Override
	public final void playerSeekToPosition(float positionSeconds) {
		if (mediaPlayer != null) {
			if (seekReady) {
				Log.d(TAG, "[LocalPlayer] [playerSeekToPosition] get seek:"
								+ positionSeconds);
				// The float is truncated to whole seconds before conversion, so 12.7 becomes 12000
				// ms.
				mediaPlayer.seekTo(((int)positionSeconds) * 1000);
				pendingSeek = 0;
			} else {
				Log.w(TAG,
						"[LocalPlayer] [playerSeekToPosition] first render is not ready");
				// onPrepared replays this only on a fresh start; a request for 0 is stored as 0
				// and so looks like no pending seek.
				pendingSeek = positionSeconds;
			}

		}
	}

	@Override
	public final float playerGetCurrentPosition() {
		// Paused or stopped returns the saved position. The int is divided as an int, so 12999 ms
		// gives 12.0. Completed (13) or surface destroyed (12) is below 20, so these return 0.
		if (status == 22
				|| status == 11) {
			return lastPosition / 1000;
		} else if (mediaPlayer != null && status >= 20) {
			return (mediaPlayer.getCurrentPosition() / 1000);
		} else {
			return 0;
		}
	}

	@Override
	public final long playerGetTotalDuration() {
		// Whole seconds; 0 before preparation and after completion or release, because those
		// statuses are below 20.
		if (mediaPlayer != null && status >= 20) {
			return (mediaPlayer.getDuration() / 1000);
		} else {
			return 0;
		}
	}

	@Override
	public final float GetActualVideoWidth() {
		// Read directly from MediaPlayer, not from the videoWidth field.
		if (mediaPlayer != null) {
			Log.d(TAG, "[LocalPlayer] [GetActualVideoWidth] get videoWidth");
			return mediaPlayer.getVideoWidth();
		} else {
			return 0;
		}
	}

	@Override
	public final float GetActualVideoHeight() {
		if (mediaPlayer != null) {
			return mediaPlayer.getVideoHeight();
		} else {
			return 0;
		}
	}

	@Override
	public final void attachSurfaceView(BaseSurfaceView view) {
		Log.i(TAG,"[LocalPlayer] [attachSurfaceView] view:" + view + "isSurfaceInit:"+ surfaceInit);
		if (mediaPlayer != null) {
			SurfaceHolder incomingHolder = view.getSurfaceView().getHolder();
			// Removing before adding keeps this object registered only once when the same view is
			// attached again.
			incomingHolder.removeCallback(this);
			incomingHolder.addCallback(this);
			surfaceHolder = incomingHolder;
			surfaceView = view.getSurfaceView();
			// Prepares now only if the surface already exists; otherwise surfaceCreated does it
			// when the surface appears.
			if (incomingHolder != null && !surfaceInit
					&& incomingHolder.getSurface().isValid()) {
				surfaceInit = true;
				initPlayer();
			} else {
				Log.w(TAG,
						"[LocalPlayer][attachSurfaceView] surface is no valid!");
			}
		}
	}

	@Override
	public final void setViewSize(int width, int height) {
		if (mediaPlayer != null) {
			// Needs attachSurfaceView first, since that call sets both surfaceHolder and
			// surfaceView.
			surfaceHolder.setFixedSize(width, height);
			surfaceView.requestLayout();
		}
	}

	@Override
	public final void enableVideoChannel(boolean enable) {
	}

	@Override
	public final void enableAudioChannel(boolean enable) {
	}

	@Override
	public final void detachView() {
	}

	@Override
	public final void playerResume() {
		// From pause, the same player simply restarts.
		if (mediaPlayer != null && status == 22) {
			Log.v(TAG, "[LocalPlayer] [playerResume] player resume,normal start");
			mediaPlayer.start();
			status = 21;
		}else if (status == 12) {
			Log.v(TAG, "[LocalPlayer] [playerResume] player resume,new init");
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			surfaceInit = false;
			seekReady = false;
			if (surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
				surfaceInit = true;
				initPlayer();
			}
		}
	}

	/**
	 * 暂停
	 */
	@Override
	public final void playerPause() {
		if (mediaPlayer != null) {
			// Below 20 nothing is paused and status is left as it is.
			if (status >= 20) {
				lastPosition = mediaPlayer.getCurrentPosition();
				Log.v(TAG, "[LocalPlayer] [playerPause] player pause currentDuration:"
								+ lastPosition);
				mediaPlayer.pause();
				status = 22;
			}
			Log.d(TAG, "[LocalPlayer][playerPause] currentStatus:" + status);
		}
	}

	@Override
	public final void onPrepared(final MediaPlayer mp) {
		// If the surface vanished during preparation, playback does not start and surfaceInit is
		// cleared, while status stays 0.
		if ((!surfaceView.getHolder().getSurface().isValid())) {
			surfaceInit = false;
			Log.e(TAG, "[LocalPlayer][onPrepared] currentView is not valid");
			return;
		}
		seekReady = true;
		// A lastPosition of 0 marks a fresh start; any other value means the player was rebuilt
		// after release and must return to the saved spot.
		if (lastPosition == 0) {
			Log.d(TAG, "[LocalPlayer] [onPrepared] ready to play");
			if (pendingSeek != 0) {
				playerSeekToPosition(pendingSeek);
			}
			if (callback != null) {
				callback.videoStatus(3, 0, 0);
			}
			if (callback != null) {
				callback.videoStatus(5, 0, 0);
				callback.videoStatus(99, 0, 0);
			}

			int preLoadVideoHeight = mp.getVideoHeight();
			int preLoadVideoWidth = mp.getVideoWidth();
			this.videoHeight = preLoadVideoHeight;
			this.videoWidth = preLoadVideoWidth;
			// With known dimensions, playback starts here only if onVideoSizeChanged already
			// reported a size. Status is then set to 20, after startPlayback has set it to 21.
			if (callback != null && videoHeight != 0 && videoWidth != 0) {
				callback.videoStatus(14, 0, 0);
				renderReady = true;
				if (renderReady && videoSizeValid) {
					startPlayback();
				}
				status = 20;
			} else {
				Log.w(TAG,
						"[LocalPlayer] [onPrepared] video width and height is not known! but we still start");
				// Also reached when no callback is set, so playback then starts regardless of
				// size.
				startPlayback();
			}
			Log.d(TAG, "[LocalPlayer] [onPrepared] mWidth:" + videoWidth
					+ ",mHeight:" + videoHeight);
		} else {
			Log.d(TAG, "[LocalPlayer] [onPrepared] resume to play");
			Log.d("VODActivity", "这里又设置了一次值"+(lastPosition) / 1000);
			// Milliseconds go to whole seconds and back, so 65432 ms seeks to 65000 ms. seekReady
			// is already true, so the seek runs at once.
			playerSeekToPosition(lastPosition / 1000);
			mediaPlayer.start();
			status = 21;
		}
	}

	@Override
	public final void onCompletion(final MediaPlayer mp) {
		if (callback != null) {
			callback.videoStatus(18, 0, 0);
		}
		// 13 is below 20, so position and duration then read 0, and play() does not restart.
		this.status = 13;
	}

	@Override
	public final boolean onError(final MediaPlayer arg0, int what, int extra) {

		boolean result = true;
		Log.w(TAG, "[LocalPlayer] player is error what:" + what + ",extra:"
				+ extra);
		// Returning true marks the error handled, so MediaPlayer skips onCompletion. Errors during
		// prepare report -1, and -38 is consumed silently. Otherwise only a playing or paused
		// player reports -1.
		if (status == 0) {
			Log.e(TAG,
					"[LocalPlayer] player is not prepare done what:" + what
							+ ",extra:" + extra);
			if (this.callback != null) {
				this.callback.videoStatus(-1, 0, 0);
			}
			status = 1;
		} else if (what != -38) {
			// -38 (invalid operation) is consumed without reporting
			if (this.callback != null
					&& status > 20) {
				Log.e(TAG, "[LocalPlayer] player is error:" + what + ",extra:"
						+ extra);
				this.callback.videoStatus(-1, 0, 0);
				status = 1;
			} else {
				// Returning false makes MediaPlayer call onCompletion, which reports 18.
				result = false;
			}
		}
		return result;
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
		if (callback != null) {
			Log.d(TAG, "[LocalPlayer] [onSeekComplete] player is onSeekComplete");
			callback.videoStatus(3, 0, 0);
			callback.videoStatus(17, 0, 0);
			// A seek while paused keeps status 22; any other status becomes playing. Status
			// changes only when a callback is set.
			if (status != 22) {
				status = 21;
			}
		}
	}

	@Override
	public final void setStreamingPlayerCallBack(PlayerCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width != 0 && height != 0) {
			Log.d(TAG, "[LocalPlayer] [onVideoSizeChanged] player videoSize width:" + width
							+ " ,height" + height
							+ "mp:" + mp);
			videoHeight = height;
			videoWidth = width;
			// Only recorded here; playback is started by onPrepared.
			videoSizeValid = true;
		} else {
			Log.e(TAG,
					"[LocalPlayer] [onVideoSizeChanged] invalid video width(" + width
							+ ") or height(" + height + ")");
		}
	}

	/**
	 * Start step shared by both branches of onPrepared; reports 8 afterwards.
	 */
	private void startPlayback() {
		Log.d(TAG, "[LocalPlayer] [startVideoPlayback] player start");
		mediaPlayer.start();
		status = 21;
		if (callback != null) {
			callback.videoStatus(8, 0, 0);
		}
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// Kept after release, but GetBufferedPercent returns 0 once mediaPlayer is null.
		bufferedPercent = percent;

	}

	@Override
	public final int GetBufferedPercent() {
		if (mediaPlayer != null) {
			return bufferedPercent;
		}
		return 0;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG,
				"[LocalPlayer] [surfaceCreated] "
						+ " ============================== ,holder:" + holder+",isSurfaceInit:"+surfaceInit);
		// Status 0 means prepareAsync is already pending, so a second initPlayer is skipped.
		if (!surfaceInit&&status!=0) {
			surfaceHolder = holder;
			surfaceInit = true;
			initPlayer();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "[LocalPlayer] [surfaceChanged] " + "width:" + width+ ",height:" + height);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "[LocalPlayer] [surfaceDestroyed] " 
				+ "log1 currentStatus:"+ status +",holder:" + holder);
		// Only a prepared player is released here. A player still preparing is kept, but status
		// becomes 12 either way, so playerResume releases and rebuilds it.
		if (status >= 20) {
			release();
		}
		Log.d(TAG, "[LocalPlayer] [surfaceDestroyed] " 
				+ "log2 currentDuration:" + lastPosition);
		status = 12;
	}
	
	private void release() {
		if (mediaPlayer != null) {
			// Read before reset, because the resume branch of onPrepared seeks to it.
			lastPosition = mediaPlayer.getCurrentPosition();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// Cleared so that the next surface or resume calls initPlayer again.
			surfaceInit = false;
			seekReady = false;
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			Log.d(TAG, "[LocalPlayer][release] release ok!");
		}
		return;
	}
	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		boolean result = false;
		Log.d(TAG, "[LocalPlayer] [onInfo] what:" + what + ",extra:" + extra);
		// A true result marks the code as handled. Buffering start and end are forwarded as 2 and
		// 3, the same codes sent when preparation begins and after seeks. Other codes return
		// false.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			Log.d(TAG, "[LocalPlayer] [onInfo] no seekable");
			result = true;
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			Log.d(TAG, "[LocalPlayer] [onInfo] media unknnown");
			result = true;
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			Log.d(TAG, "[LocalPlayer] [onInfo] media too complex");
			result = true;
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			Log.d(TAG, "[LocalPlayer] [onInfo] buffer start");
			if (callback != null) {
				callback.videoStatus(2, 0, 0);
			}
			result = true;
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (callback != null) {
				callback.videoStatus(3, 0, 0);
			}
			result = true;
			Log.d(TAG, "[LocalPlayer] [onInfo] buffer end");
			break;
		}
		return result;
	}


}
