package com.landerix.kx;

import com.rd.model.MusicInfo;

import java.util.ArrayList;

/**
 * The recent tab: the songs downloaded last (the store lists them newest first), at most
 * RECENT_COUNT of them. A tap plays or stops a song.
 */
public class MusicRecentlyFragment extends MusicDownloadedFragment {

	private static final int RECENT_COUNT = 10;

	@Override
	protected ArrayList<MusicInfo> select(ArrayList<MusicInfo> songs) {
		return new ArrayList<MusicInfo>(songs.subList(0, Math.min(RECENT_COUNT, songs.size())));
	}
}
