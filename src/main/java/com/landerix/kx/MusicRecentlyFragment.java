package com.landerix.kx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rd.model.MusicInfo;
import com.rd.ui.ExtPullListView;
import com.landerix.kx.adapter.MusicDownloadedAdapter;
import com.landerix.kx.model.DownloadedMusic;

import java.util.ArrayList;

/**
 * The recent tab: the songs downloaded last (the store lists them newest first), at most
 * RECENT_COUNT of them. A tap plays or stops a song.
 */
public class MusicRecentlyFragment extends Fragment {

	private static final int RECENT_COUNT = 10;

	private ExtPullListView listView;
	private MusicDownloadedAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kx_music_recently_layout, container, false);
		listView = (ExtPullListView) view.findViewById(R.id.kx_music_recently_listview);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object song = parent.getItemAtPosition(position);
				if (song instanceof MusicInfo) {
					DownloadedMusic.togglePreview(((MusicInfo) song).getLocalPath());
				}
			}
		});
		adapter = new MusicDownloadedAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.com2() {
			@Override
			public void a() {
				load();
			}

			@Override
			public void b() {
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	@Override
	public void onPause() {
		DownloadedMusic.stopPreview();
		super.onPause();
	}

	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<MusicInfo> songs = DownloadedMusic.load();
				final ArrayList<MusicInfo> recent = new ArrayList<MusicInfo>(
						songs.subList(0, Math.min(RECENT_COUNT, songs.size())));
				listView.post(new Runnable() {
					@Override
					public void run() {
						adapter.setSongs(recent);
						listView.onRefreshComplete();
					}
				});
			}
		}).start();
	}
}
