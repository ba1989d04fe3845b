/*
 * Lists the video categories, each row showing the category's name over thumbnails of at most its
 * first three videos. Taps go to VideoTypeAdapterListener: a name tap asks for home pager page row
 * + 1 and a thumbnail tap asks for that video. The listener also gets the whole list after each
 * addItems. selected marks one row's title.
 */
package com.rd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.image.cache.ThumbnailLoader;
import com.landerix.kx.R;
import com.rd.model.IVideoItemInfo;
import com.rd.model.VideoTypeItem;

import java.util.ArrayList;

/**
 * The category blocks of the square page: one row a category, its name over the thumbnails of
 * its first videos. Row i stands for page i + 1 of the home pager (page 0 is the square itself):
 * a tap on the name asks for that page, a tap on a thumbnail for that video.
 */
public class VideoTypeAdapter extends BaseAdapter {

	/**
	 * At most this many thumbnails per row; a category with 5 videos shows its first 3.
	 */
	static final int VIDEOS_PER_ROW = 3;

	public interface VideoTypeAdapterListener {
		void onTypeSelected(int index);

		void onVideoClick(IVideoItemInfo videoItem);

		void onTypeItemsChanged(ArrayList<VideoTypeItem> typeItems);
	}

	private final Context context;
	private final ThumbnailLoader loader;
	private final ArrayList<VideoTypeItem> items = new ArrayList<VideoTypeItem>();
	private VideoTypeAdapterListener listener;
	/**
	 * -1 marks no row.
	 */
	private int selected = -1;

	public VideoTypeAdapter(Context context, ThumbnailLoader loader) {
		this.context = context;
		this.loader = loader;
	}

	public void setVideoTypeAdapterListener(VideoTypeAdapterListener listener) {
		this.listener = listener;
	}

	public void addItems(ArrayList<VideoTypeItem> list) {
		items.addAll(list);
		notifyDataSetChanged();
		if (listener != null) {
			// The listener gets the adapter's own list, not a copy.
			listener.onTypeItemsChanged(items);
		}
	}

	public void clearItems() {
		// Clearing does not tell the listener.
		items.clear();
		notifyDataSetChanged();
	}

	/** Marks the row of one category, as the current page of the home pager. */
	public void selectItem(int index) {
		// Takes a row index, so pager page 3 is row 2, the reverse of the + 1 in the name tap.
		selected = index;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_gridview_classifylist, parent, false);
		}
		VideoTypeItem type = items.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tvClassifyTitle);
		title.setText(type.getName());
		title.setSelected(position == selected);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Row 0 asks for page 1, since page 0 is the square itself.
					listener.onTypeSelected(position + 1);
				}
			}
		});
		LinearLayout videos = (LinearLayout) convertView.findViewById(R.id.llClassifyVideos);
		// Recycled rows still hold the last category's thumbnails, so they are cleared first.
		videos.removeAllViews();
		ArrayList<IVideoItemInfo> list = type.getVideoItems();
		// A null video list shows no thumbnails.
		for (int i = 0; list != null && i < list.size() && i < VIDEOS_PER_ROW; i++) {
			final IVideoItemInfo video = list.get(i);
			ImageView thumb = (ImageView) LayoutInflater.from(context).inflate(R.layout.main_classify_gvimg_item, videos, false);
			loader.loadImage(video.getValidThumbnailUrl(), thumb);
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onVideoClick(video);
					}
				}
			});
			videos.addView(thumb);
		}
		return convertView;
	}
}
