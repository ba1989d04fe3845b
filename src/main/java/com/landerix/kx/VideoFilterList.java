/*
 * Fills a horizontal list with two fixed entries, "more MV" at 0 and "none" at 1, followed by MV i
 * at position i + 2, each with a remote thumbnail. Selections are mapped back to
 * FilterSelectListener callbacks. populate wires the listener and then selects the initial
 * position after 300 ms.
 */
package com.landerix.kx;

import android.content.Context;

import com.rd.image.ImageOptions;
import com.landerix.kx.device.FilterRepository;
import com.landerix.kx.gallery.GalleryImageFetcher;
import com.landerix.kx.model.MvInfo;
import com.landerix.kx.ui.HorizontalListView;

import java.util.ArrayList;

/**
 * 视频过滤器列表
 */
public final class VideoFilterList {

	public VideoFilterList(Context context, HorizontalListView listView,
			FilterSelectListener listener) {
		super();

		this.context = context;
		this.listView = listView;
		this.listener = listener;
		ImageOptions.Builder builder = new ImageOptions.Builder(this.context,
				"http_head_thumbnail");
		builder.setCacheSizePercent(0.1f);
		// Thumbnails load at 150 by 150, showing the original-filter image until each arrives.
		thumbnailLoader = new GalleryImageFetcher(this.context, 150, 150);
		thumbnailLoader.setPlaceholder(R.drawable.preview_video_filter_original);
		thumbnailLoader.init(this.context, builder);
	}

	public void populate(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		listView.clearItems();
		listView.setItemLayout(R.layout.video_filter_list_item);
		// 更多mv处理
		listView.addItem(0, R.drawable.moremv, "更多MV");
		listView.addItem(1, R.drawable.preview_mv_0, "无");
		filterItems = FilterRepository.loadMvList();
		selectedIds = new StringBuffer();
		if (filterItems != null && filterItems.size() > 0) {
			for (int i = 0; i < filterItems.size(); i++) {
				MvInfo info = filterItems.get(i);
				// A selectedIndex above 1 is read as an MV id and turned into that MV's position.
				// For example, id 7 matching the third MV (i = 2) becomes position 4.
				if (selectedIndex > 1 && this.selectedIndex == selectedIndex
						&& selectedIndex == info.mvId) {
					this.selectedIndex = i + 2;
				}
				this.selectedIds.append(info.mvId + ",");
				listView.addRemoteItem(i + 2, thumbnailLoader, info.localIcon,
						info.title);
			}
		}

		listView.setListener(new HorizontalListView.OnSelectListener() {
			@Override
			public void onSelected(int index, boolean isReselect) {

				// Only reselection events act. Each one turns reselection off, except the more-MV
				// entry, which turns it back on.
				if (isReselect) {
					listView.setAllowReselect(false);
					if (index == 0) {
						// mv
						listView.setAllowReselect(true);
						String str = "";
						if (selectedIds != null && selectedIds.length() > 0) {
							str = selectedIds.toString().trim();
							str = str.substring(0, str.lastIndexOf(","));

						}
						listener.onDefaultSelected(index);
					} else if (index == 1) {
						// "None" is reported as MV id 1 with no info.
						listener.onMvSelected(1, null);
					} else {
						MvInfo info = filterItems.get(index - 2);
						listener.onMvSelected(info.mvId, info);
					}

				}
			}

			@Override
			public boolean interceptSelect(boolean want) {
				// Returns true only when want is set and onRefresh throws.
				if (want) {
					try {
						listener.onRefresh();
					} catch (Exception e) {
						e.printStackTrace();
						return true;
					}

				}

				return false;
			}
		});

		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This is the selectedIndex parameter as passed, not the field converted from an
				// MV id above.
				listView.selectPositionAndNotify(selectedIndex, false);
			}
		}, 300);
	}

	/**
	 * 列表项选中回调
	 */
	public static interface FilterSelectListener {
		public void onRefresh();

		public void onDefaultSelected(int item);

		public void onMvSelected(int mvId, MvInfo info);
	}

	private HorizontalListView listView;
	private ArrayList<MvInfo> filterItems;
	private int selectedIndex;
	private GalleryImageFetcher thumbnailLoader;
	private StringBuffer selectedIds;
	private FilterSelectListener listener;
	private Context context;
}
