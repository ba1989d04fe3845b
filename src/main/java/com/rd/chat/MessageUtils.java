/*
 * Builds the message digests shown in lists and checks whether the device has a connected network.
 */
package com.rd.chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * Texts and checks shared by the chat screens.
 */
public final class MessageUtils {
	private MessageUtils() {
	}

	/** The line shown for a message in lists and notifications: its text, or "[视频]". */
	public static String getMessageDigest(EMMessage message, Context context) {
		// A text message gives its text, or an empty string when the body is null; a video gets a
		// fixed label, and every other type gets an empty string.
		if (message.getType() == EMMessage.Type.TXT) {
			TextMessageBody body = (TextMessageBody) message.getBody();
			return body == null ? "" : body.getMessage();
		}
		if (message.getType() == EMMessage.Type.VIDEO) {
			return "[视频]";
		}
		return "";
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
