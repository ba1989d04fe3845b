/*
 * Empties the whole contact preferences file of UserStorage, and does nothing until init has
 * supplied a context.
 */
package com.rd.chat;

import android.content.Context;

/**
 * Removes the stored chat contacts, as on logout.
 */
final class ChatDataCleaner {
	private static Context context;

	static void init(Context ctx) {
		context = ctx;
	}

	static void clear() {
		if (context != null) {
			context.getSharedPreferences(UserStorage.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}
}
