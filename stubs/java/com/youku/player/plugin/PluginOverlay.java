// Stand-in for the Youku player SDK's plugin base: a view laid over the player that the media player delegate tells
// of playback events.
package com.youku.player.plugin;

import android.content.Context;
import android.widget.FrameLayout;

import com.youku.player.base.GoplayException;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

public abstract class PluginOverlay extends FrameLayout {
	protected IMediaPlayerDelegate mMediaPlayerDelegate;
	protected boolean pluginEnable = true;

	public PluginOverlay(Context context, IMediaPlayerDelegate mediaPlayerDelegate) {
		super(context);
		this.mMediaPlayerDelegate = mediaPlayerDelegate;
	}

	/** Called once the plugin is laid over the player. */
	public void onPluginAdded() {
	}

	public abstract void onBufferingUpdateListener(int percent);

	public abstract void onCompletionListener();

	public abstract boolean onErrorListener(int what, int extra);

	public abstract void OnPreparedListener();

	public abstract void OnVideoSizeChangedListener(int width, int height);

	public abstract void OnSeekCompleteListener();

	public abstract void OnTimeoutListener();

	public abstract void OnCurrentPositionChangeListener(int currentPosition);

	public abstract void onLoadedListener();

	public abstract void onLoadingListener();

	public abstract void newVideo();

	public abstract void onVolumnUp();

	public abstract void onVolumnDown();

	public abstract void onMute(boolean mute);

	public abstract void onVideoChange();

	public abstract void onVideoInfoGetting();

	public abstract void onVideoInfoGetted();

	public abstract void onVideoInfoGetFail(boolean canRetry);

	public abstract void onRealVideoStart();

	public abstract void setVisible(boolean visible);

	public abstract void onNotifyChangeVideoQuality();

	public abstract void back();

	public abstract void onUp();

	public abstract void onDown();

	public abstract void onFavor();

	public abstract void onUnFavor();

	public abstract void onADplaying();

	public abstract void onRealVideoStarted();

	public abstract void onStart();

	public abstract void onClearUpDownFav();

	public abstract void onPlayNoRightVideo(GoplayException e);

	public abstract void onPause();

	public abstract void onPlayReleateNoRightVideo();
}
