// Stand-in for the Youku player SDK's player activity: owns the media player delegate of its player view, tells the
// subclass when playback really starts, and pauses and releases playback with the activity. It also carries the
// view helpers the app's subclass calls (set a TextView's text, show or hide a view, the layouts' click target).
package com.youku.player.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.youku.player.ui.interf.IMediaPlayerDelegate;

public abstract class YoukuBasePlayerActivity extends FragmentActivity {
	protected IMediaPlayerDelegate mediaPlayerDelegate;
	private YoukuPlayerView playerView;

	public abstract void onInitializationSuccess(YoukuPlayer player);

	public abstract void onFullscreenListener();

	public abstract void onSmallscreenListener();

	public abstract void setPadHorizontalLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediaPlayerDelegate = new IMediaPlayerDelegate(this);
		mediaPlayerDelegate.setRealStartHook(new Runnable() {
			@Override
			public void run() {
				onPlayerRealStart();
			}
		});
	}

	void attachPlayerView(YoukuPlayerView view) {
		this.playerView = view;
	}

	/** This activity sets no plugin of its own, so there is none to lay over the player view. */
	public void addPlugins() {
	}

	/** Called each time playback really starts. */
	protected void onPlayerRealStart() {
	}

	@Override
	protected void onPause() {
		if (mediaPlayerDelegate != null) {
			mediaPlayerDelegate.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayerDelegate != null) {
			mediaPlayerDelegate.release();
		}
		super.onDestroy();
	}

	protected final void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	protected static void setText(View container, int id, String text) {
		((TextView) container.findViewById(id)).setText(text);
	}

	protected final void setViewVisibility(int id, boolean visible) {
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected static void setViewVisibility(View container, int id, boolean visible) {
		container.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The target of the layouts' onClick="clickView"; the subclass handles its views. */
	public void clickView(View v) {
	}
}
