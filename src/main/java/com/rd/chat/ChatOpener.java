/*
 * Starts ChatActivity for a one-to-one chat (chatType 1) with the given user id.
 */
package com.rd.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the one-to-one chat with a user.
 */
public final class ChatOpener {
	private ChatOpener() {
	}

	public static void openChat(Context context, String userId) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("chatType", 1);
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
