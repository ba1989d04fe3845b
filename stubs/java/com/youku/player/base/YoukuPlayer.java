// Stand-in for the Youku player SDK's player handle: plays a video id through the media player delegate.
package com.youku.player.base;

import com.youku.player.ui.interf.IMediaPlayerDelegate;

public class YoukuPlayer {
	private final IMediaPlayerDelegate delegate;

	YoukuPlayer(IMediaPlayerDelegate delegate) {
		this.delegate = delegate;
	}

	public void playVideo(String vid) {
		delegate.playVideo(vid);
	}
}
