// Stand-in for the Youku player SDK's player view: the frame the plugins are laid into; it keeps the screen layouts it
// is given. initialize() binds it to its activity or manager, then reports initialisation with a player on the main Looper.
package com.youku.player.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YoukuPlayerView extends FrameLayout {
	private ViewGroup.LayoutParams smallScreenParams;
	private ViewGroup.LayoutParams fullScreenParams;

	public YoukuPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSmallScreenLayoutParams(ViewGroup.LayoutParams params) {
		smallScreenParams = params;
	}

	public void setFullScreenLayoutParams(ViewGroup.LayoutParams params) {
		fullScreenParams = params;
	}

	public void initialize(final YoukuBasePlayerActivity activity) {
		activity.attachPlayerView(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				activity.onInitializationSuccess(new YoukuPlayer(activity.mediaPlayerDelegate));
			}
		});
	}

	public void initialize(final YoukuBasePlayerManager manager) {
		manager.attachPlayerView(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				manager.onInitializationSuccess(new YoukuPlayer(manager.mediaPlayerDelegate));
			}
		});
	}
}
