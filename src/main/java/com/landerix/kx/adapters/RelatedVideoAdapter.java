package com.landerix.kx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.image.cache.ThumbnailLoader;
import com.landerix.kx.R;
import com.landerix.kx.model.VideoItem;

import java.util.ArrayList;

/**
 * The related videos of the player screen: a thumbnail, title and duration per row. The list is
 * kept statically so that the player can fill and clear it while the page is rebuilt.
 */
public class RelatedVideoAdapter extends BaseAdapter {

	public static ArrayList<VideoItem> items;

	private Context context;
	private ThumbnailLoader loader;

	public RelatedVideoAdapter(Context context, ThumbnailLoader loader) {
		this.context = context;
		this.loader = loader;
	}

	private static ArrayList<VideoItem> list() {
		if (items == null) {
			items = new ArrayList<VideoItem>();
		}
		return items;
	}

	public static void clearItems() {
		list().clear();
	}

	public static void addItem(VideoItem item) {
		list().add(item);
	}

	public static VideoItem getVideoItem(int position) {
		return list().get(position);
	}

	@Override
	public int getCount() {
		return list().size();
	}

	@Override
	public Object getItem(int position) {
		return getVideoItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.video_play_related_list_item, null);
		}
		VideoItem video = getVideoItem(position);
		loader.displayImage(video.getValidThumbnailUrl(),
				(ImageView) view.findViewById(R.id.RelationVideoItemImage));
		((TextView) view.findViewById(R.id.tvRelatedVideoTitle)).setText(video.getTitle(""));
		((TextView) view.findViewById(R.id.tvRelatedVideoPlaterTimer)).setText(video.getDurationFormated());
		return view;
	}
}
