/*
 * Lists the downloaded songs in a pull-to-refresh list, where tapping a row toggles a preview of
 * that song's local file. Each resume and each pull from the top reads the songs on a worker
 * thread, passes them through select() and posts them to the adapter on the list's UI thread.
 * onPause stops any preview so that it does not keep playing once the tab is left.
 */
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

public class MusicDownloadedFragment extends Fragment {

	private ExtPullListView listView;
	private MusicDownloadedAdapter adapter;

	/**
	 * Rows that are not MusicInfo objects are ignored. Tapping the same song again toggles its
	 * preview through DownloadedMusic.togglePreview.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object song = parent.getItemAtPosition(position);
			if (song instanceof MusicInfo) {
				DownloadedMusic.togglePreview(((MusicInfo) song).getLocalPath());
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kx_music_downloaded_layout, container, false);
		listView = (ExtPullListView) view.findViewById(R.id.kx_music_downloaded_listview);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new MusicDownloadedAdapter(this.getActivity());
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
		// Stops the preview before the fragment finishes pausing.
		DownloadedMusic.stopPreview();
		super.onPause();
	}

	/** The songs this tab shows out of all the downloaded ones (newest first). */
	protected ArrayList<MusicInfo> select(ArrayList<MusicInfo> songs) {
		// This base version returns every song unchanged. A subclass can override it to narrow the
		// list, and it runs on the worker thread inside load().
		return songs;
	}

	/** Reads the downloaded songs off the main thread and shows them. */
	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// load() is also started from onResume, so the list refreshes each time the tab
				// comes back.
				final ArrayList<MusicInfo> songs = select(DownloadedMusic.load());
				listView.post(new Runnable() {
					@Override
					public void run() {
						adapter.setSongs(songs);
						listView.onRefreshComplete();
					}
				});
			}
		}).start();
	}

}
