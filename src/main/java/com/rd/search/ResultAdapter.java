/*
 * Lists video search results with a title and a thumbnail per row. addItem appends items one at a
 * time, clear empties the list, and both refresh it. Rows are recycled: the holder sits in the
 * row's tag and the row's click handler in the title's tag, so a reused row keeps its handler and
 * only the handler's position changes. A click on a row is passed to the listener as that row's
 * position.
 */
package com.rd.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.image.ImageLoader2;
import com.rd.dialog.Logger2;
import com.landerix.kx.ui.RotateImageView;
import com.rd.model.IVideoItemInfo;
import com.landerix.lib.R;

import java.util.ArrayList;

public final class ResultAdapter extends BaseAdapter {

	private ItemClickListener clickListener;
	/**
	 * Holds the item most recently bound in getView and is overwritten on every call.
	 */
	IVideoItemInfo current = null;
	ArrayList<IVideoItemInfo> items = new ArrayList<IVideoItemInfo>();
	Context context;
	ImageLoader2 imageLoader;
	LayoutInflater inflater;

	public interface ItemClickListener{
		public void onItemClick(int position);
	}
	
	public ResultAdapter(Context context, ImageLoader2 imageLoader, ItemClickListener clickListener) {
		this.items.clear();
		this.context = context;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(ResultAdapter.this.context);
		this.clickListener = clickListener;
	}

	public void clear(){
		Logger2.log("clearall", "清空....");
		this.items.clear();
		notifyDataSetChanged();
	}
	
	public void addItem(IVideoItemInfo item){
		Logger2.log("additem", item.getTitle());
		this.items.add(item);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	public IVideoItemInfo getVideoItem(int i) {
		return items.get(i);
	}

	@Override
	public Object getItem(int position) {
		return getVideoItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so after clear or addItem an id refers to whatever item
		// now sits at that position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemClickHandler clickhandler = null;
		ResultViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.search_result_item, null);
			holder = new ResultViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.result_title);
			holder.thumbnail = (RotateImageView) convertView.findViewById(R.id.result_thumbnail);
			clickhandler = new ItemClickHandler();
			convertView.setOnClickListener(clickhandler);
			// The click handler goes on the title's tag because the row's own tag already holds
			// the view holder.
			holder.title.setTag(clickhandler);
			convertView.setTag(holder);
		} else {
			holder = (ResultViewHolder) convertView.getTag();
			clickhandler = (ItemClickHandler) holder.title.getTag();
		}
		current = getVideoItem(position);
		holder.title.setText(current.getTitle());
		Logger2.log("getview...." + position, current.toString());
		// A recycled row keeps its old handler, so the position must be reset here or a click
		// would report the row's previous item.
		clickhandler.setPosition(position);
		// The thumbnail comes from a video shot if shots exist, from the video itself when no
		// thumbnail address is set, and otherwise from the thumbnail address.
		if(current.getExistVideoShots() != null){
			// use the first non-empty of the three video shots
			String path = current.getVideoShots()[0];
			// For example, shots "", "b.jpg", "c.jpg" give "b.jpg"; when all three are empty, the
			// empty third entry is still passed to loadImage.
			if(TextUtils.isEmpty(path)){
				path = current.getVideoShots()[1];
				if(TextUtils.isEmpty(path)){
					path = current.getVideoShots()[2];
				}
			}
			imageLoader.loadImage(path, holder.thumbnail);
		}else if(TextUtils.isEmpty(current.getThumbnail())){
			imageLoader.loadVideoThumbnail(current, holder.thumbnail);
		}else{
			imageLoader.loadImage(current.getThumbnail(), holder.thumbnail);
		}
		return convertView;
	}

	final class ResultViewHolder {
		TextView title;
		RotateImageView thumbnail;
	}

	final class ItemClickHandler implements View.OnClickListener{

		/**
		 * Position of the row this handler is attached to, reset on every bind.
		 */
		int position;
		
		public void setPosition(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View view) {
			clickListener.onItemClick(position);
		}
		
	}
	
}
