// Stand-in for the Youku player SDK's player manager: owns the media player delegate of one player view, lays the
// small-screen plugin over the view and passes the host's lifecycle on to playback.
package com.youku.player.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youku.player.plugin.PluginOverlay;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

public abstract class YoukuBasePlayerManager {
	protected IMediaPlayerDelegate mediaPlayerDelegate;
	private final Activity activity;
	private PluginOverlay smallScreenPlugin;
	private YoukuPlayerView playerView;

	public YoukuBasePlayerManager(Activity activity) {
		this.activity = activity;
		this.mediaPlayerDelegate = new IMediaPlayerDelegate(activity);
	}

	public abstract void onInitializationSuccess(YoukuPlayer player);

	public abstract void onFullscreenListener();

	public abstract void onSmallscreenListener();

	public abstract void setPadHorizontalLayout();

	void attachPlayerView(YoukuPlayerView view) {
		this.playerView = view;
	}

	public Activity getBaseActivity() {
		return activity;
	}

	public IMediaPlayerDelegate getMediaPlayerDelegate() {
		return mediaPlayerDelegate;
	}

	public void setmPluginSmallScreenPlay(PluginOverlay plugin) {
		this.smallScreenPlugin = plugin;
	}

	/** Lays the small-screen plugin over the player view and lets it hear the playback events. */
	public void addPlugins() {
		if (smallScreenPlugin == null) {
			return;
		}
		mediaPlayerDelegate.setPlugin(smallScreenPlugin);
		if (playerView != null && smallScreenPlugin.getParent() == null) {
			playerView.addView(smallScreenPlugin, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		smallScreenPlugin.onPluginAdded();
	}

	public void startPlay() {
		mediaPlayerDelegate.start();
	}

	public void onCreate() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
		mediaPlayerDelegate.pause();
	}

	public void onLowMemory() {
	}

	public void onDestroy() {
		mediaPlayerDelegate.release();
	}

	public void onBackPressed() {
		mediaPlayerDelegate.release();
	}

	public boolean onSearchRequested() {
		return false;
	}

	/** Landscape means full screen: the host is told which one it is now. */
	public void onConfigurationChanged(Configuration newConfig) {
		boolean fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (fullScreen == mediaPlayerDelegate.isFullScreen) {
			return;
		}
		mediaPlayerDelegate.isFullScreen = fullScreen;
		if (fullScreen) {
			onFullscreenListener();
		} else {
			onSmallscreenListener();
		}
	}
}
