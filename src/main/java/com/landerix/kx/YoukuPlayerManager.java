/*
 * Adapts the Youku base player manager to the app's TextureViewPlayer.PlayerListener. onCreate
 * configures the player view and starts initialization. onInitializationSuccess then installs a
 * PluginExternPlayer subclass as the small-screen plugin and plays any path requested earlier. The
 * inner plugin forwards position, load, seek, control visibility, completion and error events to
 * the listener, and records completion so resume can restart a finished video.
 */
package com.landerix.kx;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.landerix.kx.player.TextureViewPlayer;
import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.player.plugin.PluginExternPlayer;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

/**
 * 管理 优酷 视频播放
 * 
 */
final class YoukuPlayerManager extends YoukuBasePlayerManager {

	public void pause2() {
		if (getMediaPlayerDelegate() != null) {
			getMediaPlayerDelegate().pause();
		}
	}

	public static void releaseHook() {
	}

	public void resume() {

		if (getMediaPlayerDelegate() != null) {
			// A finished video is restarted through the plugin; otherwise the delegate's start
			// resumes it.
			if (this.completed) {
				this.pluginPlayer.restart();
			} else {
				getMediaPlayerDelegate().start();
			}

		}
	}

	public YoukuPlayerManager(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setListener(TextureViewPlayer.PlayerListener listener) {
		this.listener = listener;
	}

	private boolean initialized = false;
	private String pendingPath;
	private YoukuPluginPlayer pluginPlayer;
	protected TextureViewPlayer.PlayerListener listener;
	private boolean completed = false;
	private YoukuPlayerView playerView;
	private Activity activity;

	@Override
	public void onInitializationSuccess(YoukuPlayer arg0) {
		pluginPlayer = new YoukuPluginPlayer(this, mediaPlayerDelegate);
		setmPluginSmallScreenPlay(pluginPlayer);
		addPlugins();
		initialized = true;
		// Plays a path requested before initialization; only the last such request is kept.
		if (pendingPath != null) {
			playVideo(pendingPath);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		playerView = (YoukuPlayerView) this.activity.findViewById(R.id.ypvDetailVideo);
		// Both screen modes use match-parent params, so the player fills its parent either way.
		playerView.setSmallScreenLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		playerView.setFullScreenLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		playerView.initialize(this);
	}

	public void playVideo(String path) {

		// Until onInitializationSuccess has run, the path is queued rather than played.
		if (!this.initialized || pluginPlayer == null) {
			this.pendingPath = path;
		} else {
			pluginPlayer.playVideo(path);
		}
	}

	public void setVisibility(int visible) {
		playerView.setVisibility(visible);
	}

	public boolean isVisible() {
		return playerView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onFullscreenListener() {

	}

	@Override
	public void onSmallscreenListener() {

	}

	@Override
	public void setPadHorizontalLayout() {

	}

	private final class YoukuPluginPlayer extends PluginExternPlayer {

		public YoukuPluginPlayer(YoukuBasePlayerManager context, IMediaPlayerDelegate mediaPlayerDelegate) {
			super(context, mediaPlayerDelegate);

		}

		@Override
		public void OnCurrentPositionChangeListener(int arg0) {
			if (listener != null) {
				listener.onPositionChanged(null, arg0);
			}
		}

		@Override
		public void onLoadedListener() {
			super.onLoadedListener();
			// A new load clears the completed flag, so resume starts it normally.
			completed = false;
			if (listener != null) {
				listener.onPrepared(null);
			}
		}

		@Override
		public void onVideoInfoGetFail(boolean flag) {
			if (listener != null) {
				// Video info failure is reported as error -1, and a timeout as -2, both with extra
				// 0.
				listener.onError(-1, 0);
			}
		}

		@Override
		public void OnSeekCompleteListener() {
			// The seek-complete call is deferred through the plugin's post instead of running
			// inside this callback.
			pluginPlayer.post(new Runnable() {

				@Override
				public void run() {
					if (listener != null) {
						listener.onSeekComplete();
					}
				}
			});

		}

		@Override
		protected void onSetDockViewVisiability(boolean arg0) {
			if (listener != null) {
				listener.onControlsVisibilityChanged(arg0);
			}
		}

		/**
		 * 视频播放完毕的回调方法
		 */
		@Override
		protected void playComplete() {
			completed = true;
			if (listener != null) {
				listener.onCompletion();
			}
		}

		@Override
		public void OnTimeoutListener() {
			if (listener != null) {
				listener.onError(-2, 0);
			}
		}

		@Override
		public boolean onErrorListener(int i, int j) {
			// The base handler runs first and its result is returned unchanged; the listener only
			// receives the codes.
			boolean res = super.onErrorListener(i, j);
			if (listener != null) {
				listener.onError(i, j);
			}
			return res;
		}

	}

}
