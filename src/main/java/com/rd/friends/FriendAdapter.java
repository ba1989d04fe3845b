/*
 * Shows a flat list of AddFriendInfo rows, each with an avatar, a nickname with a sex icon, a
 * location and a follow button. Each inflated row gets one AddClickListener and one
 * AvatarClickListener kept in view tags, and every bind only updates their position. A follow tap
 * on an unfollowed friend sends a follow request through UserSession. When the server returns
 * result 1, the friend is marked followed and the list redraws; other taps open the friend's
 * personal page.
 */
package com.rd.friends;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.dialog.AppUtils;
import com.rd.image.ImageLoader;
import com.rd.model.AddFriendInfo;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.ui.CircleImageView;
import com.rd.user.UserSession;
import com.landerix.lib.R;

import java.util.ArrayList;

import org.json.JSONException;

public final class FriendAdapter extends BaseAdapter {

	ArrayList<AddFriendInfo> friends;
	LayoutInflater inflater;
	Activity activity;

	private ImageLoader imageLoader;
	
	/**
	 * Overwritten on every getView call with the row being bound.
	 */
	AddFriendInfo currentItem;

	public FriendAdapter(Activity activity, ImageLoader loader) {
		super();
		this.activity = activity;
		friends = new ArrayList<AddFriendInfo>();
		inflater = LayoutInflater.from(this.activity);
		imageLoader = loader;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	/**
	 * Appends without removing duplicates, then redraws.
	 */
	public void addAll(ArrayList<AddFriendInfo> list) {
		friends.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 清除所有好友
	 */
	public void clearFriends() {
		friends.clear();
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return getFriendAt(position);
	}

	public AddFriendInfo getFriendAt(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FriendViewHolder holder;
		AddClickListener listener;
		AvatarClickListener avatarListener;
		// Listeners are made once per inflated view and recovered from the tags on reuse, so no
		// listener is allocated per bind.
		if (null == convertView) {
			holder = new FriendViewHolder();
			convertView = inflater.inflate(R.layout.friend_item, null);
			holder.nickname = (TextView) convertView.findViewById(R.id.friend_item_nickname);
			holder.localname = (TextView) convertView.findViewById(R.id.friend_item_localname);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.friend_item_avatar);
			holder.action = (TextView) convertView.findViewById(R.id.friend_item_action);

			listener = new AddClickListener();
			holder.action.setOnClickListener(listener);
			holder.action.setTag(listener);

			avatarListener = new AvatarClickListener();
			holder.avatar.setOnClickListener(avatarListener);
			holder.avatar.setTag(avatarListener);

			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
			listener = (AddClickListener) holder.action.getTag();
			avatarListener = (AvatarClickListener) holder.avatar.getTag();
		}
		currentItem = friends.get(position);
		// A null entry leaves the recycled view showing the previous row, listener positions
		// included.
		if (currentItem != null) {
			holder.nickname.setText(currentItem.getNickname());
			// Sex 0 shows the male icon to the right of the nickname; any other value shows the
			// female icon.
			if (currentItem.getSex() == 0) {
				holder.nickname
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								0,
								R.drawable.my_video_userinfo_sex_male, 0);
			} else {
				holder.nickname.setCompoundDrawablesWithIntrinsicBounds(
						0,
						0,
								R.drawable.my_video_userinfo_sex_female, 0);
			}
			holder.localname.setText(currentItem.getLocalname());
			// Idol 0 styles the button as follow and 1 as followed; any other value keeps whatever
			// styling the recycled view had.
			if (currentItem.getIdol() == 0) {
				holder.action.setText(R.string.follow);
				holder.action
						.setBackgroundResource(R.drawable.video_details_add_idol);
				holder.action.setTextColor(0xFFFFFFFF);
			} else if (currentItem.getIdol() == 1) {
				holder.action.setText(R.string.followed);
				holder.action
						.setBackgroundResource(R.drawable.addidoled);
				holder.action.setTextColor(activity.getResources().getColor(
						R.color.followed_text));
			}
			imageLoader.display(currentItem.getHeader(), holder.avatar);
			// Positions are refreshed so that taps act on the row currently shown.
			listener.setPosition(position);
			avatarListener.setPosition(position);
		}
		return convertView;
	}

	final class FriendViewHolder {
		CircleImageView avatar;
		TextView nickname;
		TextView localname;
		TextView action;
	}

	final class AvatarClickListener implements View.OnClickListener {
		
		int position;
		
		public void setPosition(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Rows without a guid ignore the tap. Otherwise the personal page opens, with the row
			// position passed along.
			AddFriendInfo friend = getFriendAt(position);
			if (friend != null && !TextUtils.isEmpty(friend.getGuid())) {
				AppUtils.openPersonalPageForResult(activity, friend.getGuid(), position);
			}
		}
		
	}
	
	final class AddClickListener implements View.OnClickListener {

		int position;

		public void setPosition(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Reads the friend at tap time from the stored position; a friend already followed
			// goes to the personal page instead.
			final AddFriendInfo friend = getFriendAt(position);
			if (friend != null && !TextUtils.isEmpty(friend.getGuid())) {
				if (friend.getIdol() == 0) {
					UserSession.setIdol(new TextResponseHandler() {

						@Override
						public void onSuccess(String response) {

							if (!TextUtils.isEmpty(response)) {
								try {
									SafeJsonObject jsonObject = new SafeJsonObject(
											response);
									// Only result 1 counts as success. The friend object is
									// updated in place and the list redraws with the followed
									// styling.
									if (jsonObject.getInt("result") == 1) {
										friend.setIdol(1);
										int index = friends.indexOf(friend);
										if (index >= 0) {
											friends.set(index, friend);
										}
										notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, friend.getGuid());
				} else {
					AppUtils.openPersonalPageForResult(activity,
							friend.getGuid(), position);
				}
			}
		}
	}
}
