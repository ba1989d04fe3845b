/*
 * Binds each conversation to a reused row. The name is the stored contact's nickname or else the
 * conversation's user name, the message is the digest from MessageUtils, and the time is shown as
 * month-day with a 24-hour clock.
 */
package com.rd.chat;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.landerix.lib.R;

import java.util.List;

/**
 * Rows of the recent chats: the contact's nickname (or chat user name), the last message and its
 * time.
 */
public class ConversationAdapter extends ArrayAdapter<EMConversation> {
	private final LayoutInflater inflater;

	public ConversationAdapter(Context context, List<EMConversation> conversations) {
		super(context, 0, conversations);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conversation_adapter_item, parent, false);
		}
		EMConversation conversation = getItem(position);
		User user = ChatInfoHelper.getUserInfo(conversation.getUserName());
		// Only a null nickname falls back to the user name; an empty nickname is still shown,
		// unlike in ChatActivity's title.
		String name = (user != null && user.getNick() != null) ? user.getNick()
				: conversation.getUserName();
		((TextView) convertView.findViewById(R.id.tv_conversation_name)).setText(name);
		EMMessage last = conversation.getLastMessage();
		TextView message = (TextView) convertView.findViewById(R.id.tv_conversation_message);
		TextView time = (TextView) convertView.findViewById(R.id.tv_conversation_time);
		// A conversation without messages clears both texts, because a reused row still holds the
		// values of its previous conversation.
		if (last != null) {
			message.setText(MessageUtils.getMessageDigest(last, getContext()));
			// kk gives the hour as 1-24, so a message at midnight on March 5 shows as 03-05 24:00.
			time.setText(DateFormat.format("MM-dd kk:mm", last.getMsgTime()));
		} else {
			message.setText("");
			time.setText("");
		}
		return convertView;
	}
}
