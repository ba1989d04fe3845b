/*
 * List adapter over the friends added by addItems. Each row binds the nickname and an avatar
 * loaded through ImageLoader2. A tap checks the chat id and the observer flag, caches the nickname
 * and avatar with ChatInfoHelper, then opens the chat with ChatOpener. addItems and clear both
 * notify the list so it redraws.
 */
package com.rd.friends;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.chat.ChatInfoHelper;
import com.rd.chat.ChatOpener;
import com.rd.dialog.AppUtils;
import com.rd.image.ImageLoader2;
import com.rd.model.FriendItemInfo;
import com.landerix.lib.R;

import java.util.ArrayList;

/**
 * The friends on the private-message screen: avatar and nickname; a tap opens the chat with that
 * friend.
 */
public final class FriendListAdapter2 extends BaseAdapter {

	private final ArrayList<FriendItemInfo> friends = new ArrayList<FriendItemInfo>();
	private final Activity activity;
	private final ImageLoader2 imageLoader;

	public FriendListAdapter2(Activity activity, ImageLoader2 imageLoader) {
		this.activity = activity;
		this.imageLoader = imageLoader;
	}

	public void addItems(ArrayList<FriendItemInfo> items) {
		// New items are appended to what is shown; only clear() removes rows.
		friends.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		friends.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound in full: text, image and click listener are all set on every
		// call.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.friend_list_adapter2, parent, false);
		}
		final FriendItemInfo friend = friends.get(position);
		((TextView) convertView.findViewById(R.id.friend2_nickname)).setText(friend.getNick());
		imageLoader.display(friend.getAvatar(), (ImageView) convertView.findViewById(R.id.friend2_avatar));
		// A new listener on each bind captures the friend now at this position, so a recycled row
		// never opens the previous friend's chat.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String chatId = friend.getChat_Id();
				// An empty chat id, or a friend not marked observer, shows the message instead of
				// opening a chat.
				if (TextUtils.isEmpty(chatId) || !friend.isObserver()) {
					AppUtils.showMessage(activity, "对方暂不接收私信");
					return;
				}
				// The nickname and avatar are cached under the chat id before the chat opens.
				ChatInfoHelper.cacheUserInfo(chatId, friend.getNick(), friend.getAvatar());
				ChatOpener.openChat(activity, chatId);
			}
		});
		return convertView;
	}
}
