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
import com.rd.model.IContactInfo;

import java.util.ArrayList;

/**
 * The comments of the message page: each row shows the commenter's avatar, nickname, the comment,
 * when it was written, and the thumbnail of the video it was written on.
 */
public class CommentContactAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ThumbnailLoader imageLoader;
	private ArrayList<IContactInfo> contacts = new ArrayList<IContactInfo>();

	public CommentContactAdapter(Context context, ThumbnailLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}

	public void setData(ArrayList<IContactInfo> contacts) {
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_comment_item, parent, false);
		}
		IContactInfo contact = contacts.get(position);
		imageLoader.displayImage(contact.getContactHeadImageUrl(),
				(ImageView) convertView.findViewById(R.id.message_comment_item_avatar));
		((TextView) convertView.findViewById(R.id.message_comment_item_name)).setText(contact.getContactNickName());
		((TextView) convertView.findViewById(R.id.message_comment_item_info)).setText(contact.getContactInfor());
		((TextView) convertView.findViewById(R.id.message_comment_item_time)).setText(contact.getContactTime());
		imageLoader.displayImage(contact.getContactVideoImageUrl(),
				(ImageView) convertView.findViewById(R.id.message_comment_item_video));
		return convertView;
	}
}
