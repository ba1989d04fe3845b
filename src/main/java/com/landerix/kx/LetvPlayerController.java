/*
 * Drives a LeCloud VOD player through VodPlayerWrapper and runs a control overlay that hides
 * itself. init must run first. It sets up LeCloud and the wrapper, adds the player view hidden to
 * the container, and stacks a clickable full-size overlay whose taps toggle controls. Playback
 * commands go to the wrapper. The wrapper's state callback in turn triggers rescheduleHide and
 * records the duration. Control visibility is reported to the listener, and while playing the
 * controls are hidden again after hideDelayMs.
 */
package com.landerix.kx;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lecloud.common.cde.LeCloud;
import com.landerix.kx.player.TextureViewPlayer;

/**
 * 乐视播放器控制器类
 * 
 */
final class LetvPlayerController {

	/**
	 * Filled by the wrapper's onDurationKnown callback; stays 0 until then.
	 */
	private int durationSeconds;

	public int getDurationSeconds() {
		return durationSeconds;
	}

	/**
	 * init hands this reference to the wrapper only once. A listener set after init still gets the
	 * control-visibility calls made here, but not the wrapper's position and state events.
	 */
	public void setListener(TextureViewPlayer.PlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Only stores the position; the wrapper applies it on a later resume call.
	 */
	public void seekTo(int second) {
		vodWrapper.setSeekPosition(second);
	}

	public void setPlayerVisibility(int visibility) {
		playerContainer.setVisibility(visibility);
		// The container visibility is set first, so it still applies if reaching the player's
		// internal views throws and the exception is ignored.
		try {
			vodWrapper.getPlayer().getPlayerView().setVisibility(visibility);// 更新乐视
																				// 内部ui
			vodWrapper.getPlayer().getSurfaceView().setVisibility(visibility);

		} catch (Exception e) {

		}
	}

	public boolean isPlayerVisible() {
		return playerContainer.getVisibility() == View.VISIBLE;
	}

	public void resume() {
		if (vodWrapper != null) {
			vodWrapper.resumePlayback();
		}
	}

	public void playVideo(String videoId, String key) {
		this.videoId = videoId;
		this.token = key;
		if (vodWrapper != null) {
			vodWrapper.playVideo(this.videoId, this.token);
		}
	}

	public void pause() {
		if (vodWrapper != null) {
			vodWrapper.pause();
		}
	}

	public void start() {
		if (vodWrapper != null) {
			vodWrapper.resumeIfPaused();
		}
	}

	public void suspend() {
		if (vodWrapper != null) {
			vodWrapper.suspend();
		}
	}

	/**
	 * 横屏和竖屏切换
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		// 检测屏幕的方向：纵向或横向
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait maps to 1 and landscape to 2; any other orientation leaves the player
			// unchanged.
			vodWrapper.setOrientation(1);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			vodWrapper.setOrientation(2);
		}
	}

	/**
	 * Afterwards the wrapper is null, so only the null-checked methods (resume, playVideo, pause,
	 * start, suspend) do nothing instead of failing.
	 */
	public void release() {
		vodWrapper.release();
		this.playerContainer.removeAllViews();
		this.vodWrapper = null;
	}

	public void stop() {
		vodWrapper.stop();
	}

	public void showControls() {
		if (this.listener != null) {
			this.listener.onControlsVisibilityChanged(true);
		}
		// The timer is armed only while playing. Removing it first makes repeated calls restart
		// the 4000 ms countdown rather than queue several.
		if (hideDelayMs > 0 && this.isPlaying()) {
			playerContainer.removeCallbacks(hideRunnable);
			playerContainer.postDelayed(hideRunnable, hideDelayMs);
		}
		this.controlsShown = true;
	}

	public void toggleControls() {
		if (controlsShown) {
			if (controlsShown) {
				hideRunnable.run();

			}
		} else {
			this.showControls();
		}

	}

	private int hideDelayMs = 4000;
	/**
	 * 下面是 控制面板 隐藏显示逻辑
	 */
	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			if (listener != null) {
				listener.onControlsVisibilityChanged(false);
			}
			playerContainer.removeCallbacks(this);
			controlsShown = false;
		}
	};

	/**
	 * Runs on each playback state change while controls are shown. Playing restarts the countdown;
	 * otherwise the timer is dropped and controls are re-shown with no timer, so they stay up.
	 */
	public void rescheduleHide() {
		if (controlsShown) {
			if (hideDelayMs > 0 && isPlaying()) {
				playerContainer.removeCallbacks(hideRunnable);
				playerContainer.postDelayed(hideRunnable, hideDelayMs);
			} else {
				playerContainer.removeCallbacks(hideRunnable);
				showControls();
			}
		}
	}

	private boolean controlsShown = false;

	public boolean isPlaying() {
		return vodWrapper.getPlayer().getCurrentPlayState() == 2;
	}

	public LetvPlayerController(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;

	}

	private Activity activity;
	private Context context;
	/**
	 * 乐视播放器包装类
	 */
	private VodPlayerWrapper vodWrapper = null;

	/**
	 * 乐视播放器的子父层容器
	 */
	private RelativeLayout playerContainer;

	/**
	 * 视频id
	 */
	private String videoId = "";

	/**
	 * 视频token
	 */
	private String token = "";

	public void init() {
		LeCloud.init(context);// 初始化乐视云
		playerContainer = (RelativeLayout) this.activity.findViewById(R.id.letv_layout_player);
		vodWrapper = new VodPlayerWrapper(this.activity);
		vodListener = new VodPlayerWrapper.PlaybackControlListener() {

			@Override
			public void onPlaybackStateChanged() {
				rescheduleHide();
			}

			@Override
			public void onDurationKnown(int durationSecond) {
				durationSeconds = durationSecond;
			}
		};
		vodWrapper.setControlListener(vodListener);
		playerContainer.getWidth();
		playerContainer.getHeight();
		vodWrapper.createPlayer();
		vodWrapper.setPositionListener(listener);
		vodWrapper.getPlayer().getPlayerView().setVisibility(View.GONE);
		playerContainer.addView(vodWrapper.getPlayer().getPlayerView());

		// Added after the player view, so the overlay lies on top and catches the taps.
		overlay = new FrameLayout(this.activity);
		overlay.setClickable(true);
		overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		overlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleControls();

			}
		});
		playerContainer.addView(overlay);
	}

	private FrameLayout overlay;
	private VodPlayerWrapper.PlaybackControlListener vodListener;
	protected TextureViewPlayer.PlayerListener listener;

}
