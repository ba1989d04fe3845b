/*
 * Shows one conversation of the chat SDK and sends plain texts into it. onCreate takes the peer
 * from the intent, loads that peer's conversation and titles the screen with the stored nickname,
 * or with the peer name when there is none. Each refresh, on resume and after every send, copies
 * all of the conversation's messages into the single list that the adapter reads. Rows put sent
 * messages on the right and received ones on the left. Video messages show a picture loaded by a
 * background task, and all others show their text.
 */
package com.rd.chat;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with one user (extra userId, chatType 1) or a group (extra groupId, chatType 2): the
 * conversation's messages, and a box to send a text.
 */
public class ChatActivity extends Activity {

	private EMConversation conversation;
	private String toChatUsername;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		// chatType 2 reads groupId; any other value, including a missing one (default 1), reads
		// userId.
		toChatUsername = getIntent().getIntExtra("chatType", 1) == 2 ? getIntent().getStringExtra("groupId")
				: getIntent().getStringExtra("userId");
		// Without a peer there is no conversation to show, so the screen closes before any view is
		// wired.
		if (TextUtils.isEmpty(toChatUsername)) {
			finish();
			return;
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		User user = ChatInfoHelper.getUserInfo(toChatUsername);
		((TextView) findViewById(R.id.chat_title)).setText(user != null && !TextUtils.isEmpty(user.getNick())
				? user.getNick() : toChatUsername);
		findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		input = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(input.getText().toString().trim());
			}
		});
		adapter = new MessageAdapter();
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter stays null when onCreate returned early without a peer, and this guard keeps
		// refresh from running in that case.
		if (adapter != null) {
			refresh();
		}
	}

	/**
	 * Text that the caller's trim leaves empty sends nothing. The message goes from the current
	 * SDK user to the peer, and its chat type is set to GroupChat only for chatType 2.
	 */
	final void sendText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.SEND,
				EMChatManager.getInstance().getCurrentUser(), toChatUsername, new TextMessageBody(text));
		if (getIntent().getIntExtra("chatType", 1) == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		EMChatManager.getInstance().sendMessage(message);
		// Once sendMessage returns, the box is cleared and the list is reloaded.
		input.setText("");
		refresh();
	}

	/**
	 * The list is refilled in place rather than replaced, because the adapter reads this same list
	 * object.
	 */
	private void refresh() {
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
	}

	final class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_activity_item, parent, false);
			}
			// Rows are reused, so the row gravity and the visibility of both views are set on
			// every call.
			EMMessage message = messages.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.chat_item_text);
			ImageView video = (ImageView) convertView.findViewById(R.id.chat_item_video);
			((LinearLayout) convertView).setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
			if (message.getType() == EMMessage.Type.VIDEO) {
				text.setVisibility(View.GONE);
				video.setVisibility(View.VISIBLE);
				VideoMessageBody body = (VideoMessageBody) message.getBody();
				// The task receives the local file path, the image view, this activity, the
				// message and the adapter; the body is cast to VideoMessageBody only after the
				// type check.
				new MessageImageTask().execute(new Object[] {body.getLocalUrl(), null, video, ChatActivity.this,
						message, this});
			} else {
				video.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				// A body that is neither text nor video shows an empty text instead of failing on
				// the cast.
				text.setText(message.getBody() instanceof TextMessageBody
						? ((TextMessageBody) message.getBody()).getMessage() : "");
			}
			return convertView;
		}
	}
}
