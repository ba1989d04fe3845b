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
 * The new followers of the message page: each row shows the follower's avatar, nickname, what the
 * server says of the follow, and when.
 */
public class ContactAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ThumbnailLoader imageLoader;
	private final int rowLayout;
	private ArrayList<IContactInfo> contacts = new ArrayList<IContactInfo>();

	public ContactAdapter(Context context, ThumbnailLoader imageLoader) {
		this(context, imageLoader, R.layout.message_contact_item);
	}

	protected ContactAdapter(Context context, ThumbnailLoader imageLoader, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.rowLayout = rowLayout;
	}

	protected final ThumbnailLoader getImageLoader() {
		return imageLoader;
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
			convertView = inflater.inflate(rowLayout, parent, false);
		}
		IContactInfo contact = contacts.get(position);
		imageLoader.displayImage(contact.getContactHeadImageUrl(),
				(ImageView) convertView.findViewById(R.id.message_contact_item_avatar));
		((TextView) convertView.findViewById(R.id.message_contact_item_name)).setText(contact.getContactNickName());
		((TextView) convertView.findViewById(R.id.message_contact_item_info)).setText(contact.getContactInfo());
		((TextView) convertView.findViewById(R.id.message_contact_item_time)).setText(contact.getContactTime());
		return convertView;
	}
}
