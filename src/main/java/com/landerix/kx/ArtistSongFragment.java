/*
 * Lists the downloaded songs of one artist beneath a header that holds the artist's name, a song
 * count and a close button. The artist comes from the EXTRA_ARTIST intent extra. load() reads all
 * downloaded music on a background thread and keeps the artist's songs. It then posts them to the
 * list, the count label and the pull-to-refresh state on the UI thread. It runs once in onCreate
 * and again on each pull from the top. Tapping a song toggles a preview of its local file, and
 * onPause stops any preview.
 */
package com.landerix.kx;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.gridview.HeaderGridView;
import com.rd.lib.ui.ExtButton;
import com.landerix.kx.ui.ExtTextView;
import com.landerix.kx.ui.RotateImageView;
import com.rd.ui.ExtPullListView;
import com.landerix.kx.adapter.ArtistSongAdapter;
import com.landerix.kx.model.DownloadedMusic;
import com.rd.model.MusicInfo;

import java.util.ArrayList;

public class ArtistSongFragment extends FragmentActivity
{
	/** The artist whose downloaded songs are shown. */
	public static final String EXTRA_ARTIST = "artist";
	/**
	 * Null when the intent carries no EXTRA_ARTIST extra.
	 */
	private String artist;
	private ArtistSongAdapter adapter;
	private View headerView;
	private RotateImageView headerImage;
	private ExtTextView nameText;
	private ExtTextView countText;
	private ExtButton closeButton;
	private AdapterView.OnItemClickListener itemClickListener;
	private ExtPullListView listView;
	private ImageLoader2 imageLoader;
	public ArtistSongFragment()
	{
		
		// Built in the constructor, so it exists before onCreate registers it; rows whose item is
		// not a MusicInfo are ignored.
		itemClickListener =  new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Object song = parent.getItemAtPosition(position);
				if (song instanceof MusicInfo) {
					DownloadedMusic.togglePreview(((MusicInfo) song).getLocalPath());
				}
			}
		};
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Thumbnails are sized 200 by 200, and 0.1 is given as the memory cache size fraction.
		ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder(this, "http_artist_thumbnail");
		imageOptionsBuilder.setMemCacheSizePercent(0.1f);
		int artistTNWidthA = 200 ;
		imageLoader = new ImageLoader2(this, artistTNWidthA, artistTNWidthA);
		imageLoader.setLoadingImage(R.drawable.loading_img);
		imageLoader.addImageCache(this, imageOptionsBuilder);
		setContentView(R.layout.kx_music_artist_item_content_layout);
		
		headerView=LayoutInflater.from(this).inflate(R.layout.artist_header, null);
		headerImage= (RotateImageView)headerView.findViewById(R.id.artist_header_header);
		nameText= (ExtTextView)headerView.findViewById(R.id.artist_header_name);
		countText= (ExtTextView)headerView.findViewById(R.id.artist_header_count);
		closeButton= (ExtButton)headerView.findViewById(R.id.artist_header_close);
		// The downloaded songs carry no picture of their artist: the placeholder stands for it.
		headerImage.setImageResource(R.drawable.loading_img);
		artist = getIntent().getStringExtra(EXTRA_ARTIST);
		nameText.setText(artist);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ExtPullListView)findViewById(R.id.kx_music_artist_item_content_listview);
		HeaderGridView hg=(HeaderGridView)listView.getRefreshableView();
		hg.addHeaderView(headerView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new ArtistSongAdapter(this);
		listView.setAdapter(adapter);
		// Pull is allowed only from the top; it reads the artist's songs again.
		listView.setOnRefreshListener(new PullToRefreshBase.com2()
        {
            @Override
            public void a()
            {
            	load();
            }

            @Override
            public void b()
            {
            	
            }
        });
		load();
	}

	@Override
	protected void onPause() {
		// Stopped before super.onPause so that a preview does not keep playing once the screen is
		// left.
		DownloadedMusic.stopPreview();
		super.onPause();
	}

	/**
	 * Each call starts a new thread; if two loads overlap, whichever posts last decides what the
	 * list shows.
	 */
	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<MusicInfo> songs = DownloadedMusic.songsOf(DownloadedMusic.load(), artist);
				// The UI updates are posted through the list view so they run on the main thread.
				// For example, three matching songs format artist_item_count with 3.
				// onRefreshComplete also runs after the first load from onCreate.
				listView.post(new Runnable() {
					@Override
					public void run() {
						countText.setText(getString(R.string.artist_item_count, songs.size()));
						adapter.setSongs(songs);
						listView.onRefreshComplete();
					}
				});
			}
		}).start();
	}
}
