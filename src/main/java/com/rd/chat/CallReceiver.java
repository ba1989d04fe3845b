/*
 * Turns the incoming call broadcast into a single log line that names the caller from the "from"
 * extra.
 */
package com.rd.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rd.dialog.Logger2;

/**
 * Receives the chat SDK's incoming call broadcast. The app has no call screen, so the call is
 * only logged.
 */
public class CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra is logged as "null" by the string concatenation.
		Logger2.log("CallReceiver", "incoming call from " + intent.getStringExtra("from"));
	}
}
