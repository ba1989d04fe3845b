/*
 * Feeds a looping ad banner to a ViewPager. With any ads the count is Integer.MAX_VALUE, and each
 * position maps back to an ad by modulo. Each page is a new ImageView filled by the
 * ThumbnailLoader, and a tap on it reports the ad and its index to the listener.
 */
package com.rd.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.image.cache.ThumbnailLoader;
import com.rd.model.VideoTypeAdvertisItem;

import java.util.ArrayList;

/**
 * The ad banner of the square page. The pages go round: page i shows ad i modulo the number of
 * ads, so the pager can start far from both ends. A tap reports the ad and its index.
 */
public class ClassifyAdvertisAdapter extends PagerAdapter {

	public interface OnItemClickListener {
		void onClick(VideoTypeAdvertisItem item, int id);
	}

	private final Context context;
	private final ThumbnailLoader loader;
	private final boolean hd;
	private final ArrayList<VideoTypeAdvertisItem> items = new ArrayList<VideoTypeAdvertisItem>();
	private OnItemClickListener listener;

	public ClassifyAdvertisAdapter(Context context, ThumbnailLoader loader, boolean hd) {
		this.context = context;
		this.loader = loader;
		this.hd = hd;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void addItems(ArrayList<VideoTypeAdvertisItem> list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no ads the count is 0, so instantiateItem never divides by an empty size.
		return items.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 ads, position 1000 gives 1000 % 3 = 1, the second ad.
		final int index = position % items.size();
		final VideoTypeAdvertisItem item = items.get(index);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The HD url is used only when hd is on and the ad has one; otherwise the normal url.
		loader.loadImage(hd && item.getImgUrlHd() != null ? item.getImgUrlHd() : item.getImgUrl(), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The index reported is the ad's place in items, not the pager position.
					listener.onClick(item, index);
				}
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so added or
		// cleared ads show at once.
		return POSITION_NONE;
	}
}
