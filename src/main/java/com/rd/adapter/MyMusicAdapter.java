/*
 * Drives a pinned-section list of music rows and plays a preview of the song the user taps. Two
 * pieces of state hold it together: current, the selected song row, and playingPath, the file
 * being previewed, with one shared MediaPlayer. Rows come in through addItem, from any thread, or
 * setItems. onItemClick changes the selection and playback, and stopPlayback, onStop and release
 * wind the player down. getCurrentPath gives the chosen song as one string, reading the duration
 * from the file when it isn't known. Header rows show the hint or the scan button according to
 * their group.
 */
package com.rd.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.rd.model.MyMusicInfo;
import com.rd.model.WebMusicInfo;
import com.landerix.lib.R;

import java.util.ArrayList;

/**
 * The my-music list: pinned section headers (type 1) and songs (type 0). A tap on a song selects
 * it and plays it as a preview, a second tap on the playing song stops it. The header of the local
 * music group holds the scan button.
 */
public class MyMusicAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	public interface ScanCallback {
		/**
		 * Called when the local header's scan button is tapped, after any preview has been
		 * stopped.
		 */
		void onScanRequested();
	}

	/** A row: type 0 is a song (musicInfo set), type 1 a section header (title set). */
	public static class Item {
		public int type;
		public MyMusicInfo musicInfo;
		public String title;
		public int section;
		/**
		 * Decides what a header shows: GROUP_BUILT_IN may show the hint and GROUP_LOCAL shows the
		 * scan button.
		 */
		public int group;
		public int position;
	}

	/** The group of the local music header, with or without a downloaded group before it. */
	private static final int GROUP_LOCAL = 2;
	private static final int GROUP_BUILT_IN = 1;

	private final Context context;
	private final LayoutInflater inflater;
	private final ScanCallback scanCallback;
	/**
	 * Worker threads post their additions here, so items only changes on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ArrayList<Item> items = new ArrayList<Item>();
	private boolean checkable = true;
	/**
	 * Stays 0 until set, which keeps the built-in hint hidden.
	 */
	private int downloadedState;
	/**
	 * Compared by identity (== and indexOf), so it must be an element of the current items list to
	 * count as selected.
	 */
	private Item current;
	private MediaPlayer player;
	/**
	 * The local path being previewed, or null when idle. getView compares it with each row to show
	 * the pause icon.
	 */
	private String playingPath;

	public MyMusicAdapter(Context context, ScanCallback scanCallback) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.scanCallback = scanCallback;
	}

	/** Adds a row; from another thread the row is added on the main thread. */
	public void addItem(final Item item) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			items.add(item);
			notifyDataSetChanged();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					items.add(item);
					notifyDataSetChanged();
				}
			});
		}
	}

	/** Starts a new, empty list; a list got from getItems before stays as it was. */
	public void clearItems() {
		items = new ArrayList<Item>();
		notifyDataSetChanged();
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public Item getMusicItem(int position) {
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	/**
	 * Shows a copy of the given rows. The song chosen before stays selected when it is still
	 * listed, otherwise the song at selectedPath (the music chosen earlier) is selected.
	 */
	public void setItems(ArrayList<Item> list, String selectedPath) {
		// Copied, so later changes to the caller's list do not show.
		items = new ArrayList<Item>(list);
		// The new list holds other Item objects, so the selection is matched again by path. If
		// /sdcard/a.mp3 was chosen and is still listed, it stays chosen even when selectedPath
		// names another file.
		String keep = current != null ? pathOf(current) : null;
		current = null;
		if (keep != null) {
			current = findByPath(keep);
		}
		if (current == null && !TextUtils.isEmpty(selectedPath)) {
			current = findByPath(selectedPath);
		}
		// A restored selection turns the check mark back on.
		if (current != null) {
			checkable = true;
		}
		notifyDataSetChanged();
	}

	/** Scrolls the list to the selected song. */
	public void bindListView(ListView listView) {
		if (current != null) {
			int index = items.indexOf(current);
			if (index >= 0) {
				listView.setSelection(index);
			}
		}
	}

	/** 2: downloaded songs are listed; 1: there are none (the built-in header tells so). */
	public void setDownloadedState(int state) {
		downloadedState = state;
	}

	/** Whether the selected song shows its check mark. */
	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
		notifyDataSetChanged();
	}

	/** "path,name,duration(ms)" of the selected song, or null. */
	public String getCurrentPath() {
		if (current == null || current.musicInfo == null
				|| current.musicInfo.getmInfo() == null) {
			return null;
		}
		WebMusicInfo info = current.musicInfo.getmInfo();
		long duration = info.getDuration();
		// An unknown duration (0 or less) is read from the file once and stored back, so later
		// calls skip the read. An unreadable file stays at 0. The result looks like
		// "/sdcard/a.mp3,Song,183000".
		if (duration <= 0) {
			duration = readDuration(info.getLocalPath());
			info.setDuration(duration);
		}
		return info.getLocalPath() + "," + info.getMusicName() + "," + duration;
	}

	public void onItemClick(View view, int position) {
		Item item = getMusicItem(position);
		if (item == null || item.type != 0 || item.musicInfo == null
				|| item.musicInfo.getmInfo() == null) {
			return;
		}
		String path = pathOf(item);
		// Tapping the selected song while it plays stops it. Tapping it when it is not playing
		// starts it again, and tapping another song moves the selection and plays that song.
		if (item == current && path != null && path.equals(playingPath)) {
			stopPlayback();
			return;
		}
		current = item;
		checkable = true;
		play(path);
		notifyDataSetChanged();
	}

	public void onStart() {
		// play also creates the player when it is null, so onStart only creates it early.
		if (player == null) {
			player = new MediaPlayer();
		}
	}

	public void onStop() {
		stopPlayback();
	}

	public void stopPlayback() {
		// Only stops when a preview was started. An IllegalStateException from stop is logged, and
		// reset still returns the player to idle for the next setDataSource.
		if (player != null && playingPath != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				Log.w("MyMusicAdapter", "stop: " + e);
			}
			player.reset();
		}
		playingPath = null;
		// Redraws so the pause icon goes back to the play icon.
		notifyDataSetChanged();
	}

	public void release() {
		stopPlayback();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void play(String path) {
		// setDataSource needs an idle player, which stopPlayback's reset gives.
		stopPlayback();
		if (player == null) {
			player = new MediaPlayer();
		}
		try {
			player.setDataSource(path);
			// When the song ends the player resets and playingPath clears, so the row loses its
			// pause icon.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.reset();
					playingPath = null;
					notifyDataSetChanged();
				}
			});
			// prepare is synchronous, so the tap returns only once the file is ready.
			player.prepare();
			player.start();
			playingPath = path;
		} catch (Exception e) {
			Log.w("MyMusicAdapter", "cannot play " + path + ": " + e);
			player.reset();
			playingPath = null;
		}
	}

	private Item findByPath(String path) {
		for (Item item : items) {
			// Only song rows match; with the same path twice, the first row wins.
			if (item.type == 0 && path.equals(pathOf(item))) {
				return item;
			}
		}
		return null;
	}

	private static String pathOf(Item item) {
		if (item.musicInfo == null || item.musicInfo.getmInfo() == null) {
			return null;
		}
		return item.musicInfo.getmInfo().getLocalPath();
	}

	/**
	 * Gives the duration in ms from the file's metadata. Missing metadata, an unreadable file or a
	 * number that won't parse (a RuntimeException) all give 0, and the retriever is released in
	 * every case.
	 */
	private static long readDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String value = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return value == null ? 0 : Long.parseLong(value);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getMusicItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types keep header and song views apart when rows are recycled.
		return items.get(position).type == 1 ? 1 : 0;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = items.get(position);
		if (item.type == 1) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_music_adapter_header, parent, false);
			}
			((TextView) convertView.findViewById(R.id.my_music_header_title)).setText(item.title);
			TextView hint = (TextView) convertView.findViewById(R.id.my_music_header_hint);
			// The hint shows only on the built-in header, and only when downloadedState is 1.
			hint.setVisibility(item.group == GROUP_BUILT_IN && downloadedState == 1
					? View.VISIBLE : View.GONE);
			View scan = convertView.findViewById(R.id.my_music_header_scan);
			if (item.group == GROUP_LOCAL) {
				scan.setVisibility(View.VISIBLE);
				// The listener is set on every bind because a recycled view may come from another
				// header.
				scan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopPlayback();
						if (scanCallback != null) {
							scanCallback.onScanRequested();
						}
					}
				});
			} else {
				scan.setVisibility(View.GONE);
				scan.setOnClickListener(null);
			}
			return convertView;
		}

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_music_adapter_item, parent, false);
		}
		// Song rows are expected to carry musicInfo with a non-null info.
		WebMusicInfo info = item.musicInfo.getmInfo();
		((TextView) convertView.findViewById(R.id.my_music_item_name)).setText(info.getMusicName());
		StringBuilder detail = new StringBuilder();
		if (!TextUtils.isEmpty(info.getArtName())) {
			detail.append(info.getArtName());
		}
		String downtimes = item.musicInfo.getDowntimes();
		// The download count is shown only when downtimes is all digits. Artist A with downtimes
		// 12 gives "A" plus two spaces plus the formatted count.
		if (!TextUtils.isEmpty(downtimes) && TextUtils.isDigitsOnly(downtimes)) {
			if (detail.length() > 0) {
				detail.append("  ");
			}
			detail.append(context.getString(R.string.music_item_downloaded_count,
					Integer.parseInt(downtimes)));
		}
		((TextView) convertView.findViewById(R.id.my_music_item_detail)).setText(detail);
		boolean playing = info.getLocalPath() != null && info.getLocalPath().equals(playingPath);
		((ImageView) convertView.findViewById(R.id.my_music_item_play))
				.setImageResource(playing ? R.drawable.btn_pause : R.drawable.select_music_list_left_icon);
		// INVISIBLE rather than GONE keeps the row's layout the same with or without the check.
		convertView.findViewById(R.id.my_music_item_check).setVisibility(
				checkable && item == current ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
