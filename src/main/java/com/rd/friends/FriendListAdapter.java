/*
 * Backs a PinnedSectionListView of friends split into sections, with the section headers pinned
 * while scrolling. Rows come only from items, which setItems fills. An item whose friend is null
 * is a header showing its title; one with a friend shows a follow, followed or invite button for
 * getIdol 0, 1 or 2. The SectionIndexer methods read a sections array that setSectionCount must
 * create before setSection fills it. friendList and inviteList only hold lists for callers and do
 * not affect the rows. A follow tap sends a request and, on result 1, lowers the count in the
 * first item's title and marks the friend followed.
 */
package com.rd.friends;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.rd.image.ImageLoader2;
import com.rd.dialog.AppUtils;
import com.rd.dialog.InviteHelper;
import com.rd.model.AddFriendInfo;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.ui.CircleImageView;
import com.rd.user.UserSession;
import com.landerix.lib.R;

import java.util.ArrayList;

import org.json.JSONException;

public final class FriendListAdapter extends BaseAdapter implements
		SectionIndexer, PinnedSectionListView.PinnedSectionListAdapter {

	/** 好友列表 */
	ArrayList<AddFriendInfo> friendList = new ArrayList<AddFriendInfo>();
	
	/** 邀请列表 */
	ArrayList<AddFriendInfo> inviteList = new ArrayList<AddFriendInfo>();
	
	/** 是否打开邀请模式 */
	boolean inviteMode = false;
	

	/**
	 * Rows in display order; header items carry a title and no friend.
	 */
	ArrayList<SectionItem> items = new ArrayList<SectionItem>();
	/**
	 * Sized by setSectionCount and filled by setSection. Each entry's position is the adapter
	 * position where that section starts.
	 */
	private SectionItem[] sections;

	Context context;
	ImageLoader2 imageLoader;
	LayoutInflater inflater;

	/**
	 * Appends without notifying, so the rows on screen change only through setItems.
	 */
	public void addFriends(ArrayList<AddFriendInfo> list) {
		if (friendList == null) {
			friendList = new ArrayList<AddFriendInfo>();
		}
		friendList.addAll(list);
	}

	public void addInvites(ArrayList<AddFriendInfo> list) {
		if (inviteList == null) {
			inviteList = new ArrayList<AddFriendInfo>();
		}
		inviteList.addAll(list);
	}

	/**
	 * 获取好友列表
	 */
	public ArrayList<AddFriendInfo> getFriends() {
		return friendList;
	}
	
	/**
	 * 获取邀请列表
	 */
	public ArrayList<AddFriendInfo> getInvites() {
		return inviteList;
	}
	
	@Override
	public int getViewTypeCount() {
		// Type 0 is a friend row and type 1 a section header, so every SectionItem.type must be 0
		// or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		SectionItem item = getItemAt(position);
		return item.type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	public void setSectionCount(int count) {
		sections = new SectionItem[count];
	}

	public void setSection(SectionItem item, int index) {
		sections[index] = item;
	}

	/**
	 * A section past the end is clamped to the last one, so section 9 with 5 sections gives
	 * section 4. An empty array or a negative section throws.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section >= sections.length) {
			section = sections.length - 1;
		}
		return sections[section].position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions past the end are clamped to the last row; with no rows the lookup at -1
		// throws.
		if (position >= getCount()) {
			position = getCount() - 1;
		}
		return getItemAt(position).sectionIndex;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	public FriendListAdapter(Context context, ImageLoader2 loader) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		imageLoader = loader;
	}

	/**
	 * 设置为邀请模式
	 */
	public void setInviteMode() {
		inviteMode = true;
	}
	
	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list do not
	 * show until setItems is called again.
	 */
	public void setItems(ArrayList<SectionItem> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	private SectionItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		IdolClickListener listener;
		// One layout serves both row types. The IdolClickListener is made once per inflated view
		// and kept in the button tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.friend_list_item, null);
			holder = new ViewHolder();
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.friend_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.friend_nickname);
			holder.localname = (TextView) convertView.findViewById(R.id.friend_localname);
			holder.actionButton = (Button) convertView.findViewById(R.id.friend_action);
			holder.sectionTitle = (TextView) convertView
					.findViewById(R.id.friend_section_title);
			holder.container = convertView.findViewById(R.id.friend_container);

			listener = new IdolClickListener();
			holder.actionButton.setOnClickListener(listener);
			holder.actionButton.setTag(listener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			listener = (IdolClickListener) holder.actionButton.getTag();
		}
		final SectionItem item = getItemAt(position);
		final AddFriendInfo friend = item.friend;
		if (friend != null) {
			// Resets what a recycled row may have changed. The location stays hidden until idol 0
			// or 1 shows it.
			holder.sectionTitle.setVisibility(View.GONE);
			holder.container.setVisibility(View.VISIBLE);
			holder.localname.setVisibility(View.GONE);
			imageLoader.display(friend.getHeader(), holder.avatar);
			holder.nickname.setText(friend.getNickname());
			if (friend.getIdol() == 0) {
				holder.avatar.setVisibility(View.VISIBLE);
				holder.localname.setText(friend.getLocalname());
				holder.localname.setVisibility(View.VISIBLE);
				holder.actionButton
						.setBackgroundResource(R.drawable.video_details_add_idol);
				holder.actionButton.setText("关注");
			} else if (friend.getIdol() == 2) {
				if (inviteMode) {
					holder.avatar.setVisibility(View.VISIBLE);
				} else {
					holder.avatar.setVisibility(View.GONE);
				}
				holder.actionButton.setBackgroundResource(R.drawable.invite);
				holder.actionButton.setText("邀请");
			} else if (friend.getIdol() == 1) {
				holder.avatar.setVisibility(View.VISIBLE);
				holder.localname.setText(friend.getLocalname());
				holder.localname.setVisibility(View.VISIBLE);
				holder.actionButton
						.setBackgroundResource(R.drawable.addidoled);
				holder.actionButton.setText("已关注");
			}
			// Ties this row's button taps to its current position.
			listener.setPosition(position);
		} else {
			holder.container.setVisibility(View.GONE);
			holder.sectionTitle.setVisibility(View.VISIBLE);
			holder.sectionTitle.setText(getItemAt(position).title);
		}
		// Headers get the section background. Other rows are reset to colour 0, which is
		// transparent, because a recycled view may have been a header.
		if (item.type == 1) {
			convertView.setBackgroundColor(parent.getResources().getColor(
					R.color.friend_section_bg));
		} else {
			convertView.setBackgroundColor(0);
		}
		return convertView;
	}

	final class ViewHolder {
		View container;
		CircleImageView avatar;
		TextView localname;
		TextView nickname;
		Button actionButton;
		TextView sectionTitle;
	}

	/**
	 * position feeds getPositionForSection and sectionIndex feeds getSectionForPosition; type 1
	 * marks a pinned header.
	 */
	public static final class SectionItem {
		public String title;
		public int position;
		public int type = 0;
		public AddFriendInfo friend;
		/**
		 * 分区的 索引值
		 */
		public int sectionIndex;
	}

	final class IdolClickListener implements View.OnClickListener {
		int position;

		public void setPosition(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// The first item is treated as the header whose title starts with the friend count
			// followed by 个.
			final SectionItem item = items.get(position);
			final SectionItem header = items.get(0);
			final AddFriendInfo friend = item.friend;
			if (friend != null) {
				if (friend.getIdol() == 0) {
					UserSession.setIdol(new TextResponseHandler() {

						@Override
						public void onSuccess(String response) {

							if (!TextUtils.isEmpty(response)) {
								try {
									SafeJsonObject jsonObject = new SafeJsonObject(
											response);
									if (jsonObject.getInt("result") == 1) {
										// For example, a title starting 12个 gives 12, minus 1 is
										// 11, which friend_count_format turns back into the title.
										// The title must contain 个 after a number, since substring
										// and parseInt run without checks.
										String str = header.title
												.substring(0,
														header.title
																.indexOf("个"));
										int result = Integer.parseInt(str) - 1;
										// A count that would drop below 0 leaves the title
										// unchanged, as with 0个.
										if (result >= 0) {
											header.title = context
													.getResources()
													.getString(R.string.friend_count_format,
															result);
											int headerIndex = items.indexOf(header);
											if (headerIndex >= 0) {
												items.set(headerIndex, header);
											}
										}
										// item.friend is the tapped friend. Marking it followed
										// and redrawing switches its button to the followed style.
										item.friend.setIdol(1);
										int index = items.indexOf(item);
										if (index >= 0) {
											items.set(index, item);
										}
										notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, friend.getGuid());
				} else if (friend.getIdol() == 2) {
					// Invite mode uses InviteHelper with the nickname. Otherwise an SMS compose
					// screen opens, addressed to the friend's key and holding the invite body
					// text.
					if (inviteMode) {
						// 邀请模式时 使用自定义邀请方法
						InviteHelper.invite(context, friend.getNickname());
					} else {
						Uri uri = Uri.parse("smsto:" + friend.getKey());
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						intent.putExtra(
								"sms_body",
								context.getResources().getString(R.string.sms_invite_body,
										">>>"));
						context.startActivity(intent);
					}
				} else if (friend.getIdol() == 1) {
					// A friend already followed only gets a message.
					AppUtils.showMessage(context, "已经关注该好友");
				}
			}
		}

	}
}
