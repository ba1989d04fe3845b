/*
 * Shows the artists of the downloaded songs in a pull-to-refresh list with thumbnails. onCreate
 * builds a 200×200 image loader with a cache that takes a 0.1 memory ratio, and that loader is
 * shared with ArtistAdapter. The artist list is rebuilt on a worker thread on every resume and
 * every pull from the top, then handed to the adapter on the list's UI thread. Pause suspends the
 * loader's work and flushes its cache, and destroy closes the cache.
 */
package com.landerix.kx;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.ui.ExtPullListView;
import com.landerix.kx.adapter.ArtistAdapter;
import com.landerix.kx.model.ArtistInfo;
import com.landerix.kx.model.DownloadedMusic;

import java.util.ArrayList;

public class MusicArtistFragment extends Fragment {
	private ExtPullListView listView;
	private ArtistAdapter adapter;
	private Context context;
	private ImageLoader2 imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Kept because the adapter is created later, in onCreateView, with this same context.
		this.context = this.getActivity();
		ImageOptions.Builder build = new ImageOptions.Builder(context, "http_artist_thumbnail");
		build.setMemoryCacheRatio(0.1f);
		imageLoader = new ImageLoader2(context,200,200);
		imageLoader.setLoadingImage(R.drawable.loading_img);
		imageLoader.addImageCache(context, build);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kx_music_artist_layout, container,false);
		listView = (ExtPullListView)view.findViewById(R.id.kx_music_artist_listview);
		// Pulling from the top is the only refresh gesture; the b() callback is left empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new ArtistAdapter(context,imageLoader);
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
		// Image work is unpaused before the list reloads, so the new rows can load their
		// thumbnails.
		imageLoader.setPauseWork(false);
		super.onResume();
		load();
	}

	/** The artists of the downloaded songs, read off the main thread. */
	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reading and grouping the songs happen here, off the UI thread. Only the finished
				// list crosses to the UI thread.
				final ArrayList<ArtistInfo> artists = DownloadedMusic.artists(DownloadedMusic.load());
				listView.post(new Runnable() {
					@Override
					public void run() {
						adapter.setArtists(artists);
						// Ends the pull-to-refresh spinner whichever way load() was started, on
						// resume or on a pull.
						listView.onRefreshComplete();
					}
				});
			}
		}).start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing work and flushing the cache here pairs with the unpause in onResume.
		imageLoader.setPauseWork(true);
		imageLoader.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoader.closeCache();
	}
	
	
}
