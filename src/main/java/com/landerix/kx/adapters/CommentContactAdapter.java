package com.landerix.kx.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.image.cache.ThumbnailLoader;
import com.landerix.kx.R;
import com.rd.model.IContactInfo;

/**
 * The comments of the message page: the rows of {@link ContactAdapter} (commenter's avatar, nickname,
 * the comment, when it was written), with the thumbnail of the video it was written on.
 */
public class CommentContactAdapter extends ContactAdapter {

	public CommentContactAdapter(Context context, ThumbnailLoader imageLoader) {
		super(context, imageLoader, R.layout.message_comment_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		getImageLoader().displayImage(((IContactInfo) getItem(position)).getContactVideoImageUrl(),
				(ImageView) row.findViewById(R.id.message_comment_item_video));
		return row;
	}
}
