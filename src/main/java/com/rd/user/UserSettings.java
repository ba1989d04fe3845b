/*
 * Stores user switches and strings in the "userconfig" shared preferences through static getters
 * and setters. setContext must be called before any other method, because every access reads
 * preferences through the static context. Each setter commits its one value synchronously. The
 * pusher value also drives ChatHelper: a value containing "S" turns sound and vibrate off, any
 * other turns them on, both when it is written and when it is read.
 */
package com.rd.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.rd.chat.ChatHelper;

public final class UserSettings {
	static UserSettings instance = null;
	/**
	 * Stays null until setContext is called; getPreferences dereferences it on every access.
	 */
	static Context context;

	public static UserSettings getInstance() {
		if (instance == null) {
			instance = new UserSettings();
		}
		return instance;
	}

	public static void setContext(Context context2) {
		context = context2;
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private static SharedPreferences getPreferences() {
		return context.getSharedPreferences("userconfig", 0);
	}

	public static void setFriendOpen(final boolean friendOpen) {
		final SharedPreferences.Editor localEditor = getPreferences().edit();
		localEditor.putBoolean("friendopen", friendOpen);
		// commit writes to disk before returning; its boolean result is not checked.
		localEditor.commit();
	}

	public static void setIdolOpen(final boolean idolOpen) {
		final SharedPreferences.Editor localEditor = getPreferences().edit();
		localEditor.putBoolean("idolopen", idolOpen);
		localEditor.commit();
	}

	public static void setChat(final String chat) {
		final SharedPreferences.Editor localEditor = getPreferences().edit();
		localEditor.putString("chat", chat);
		localEditor.commit();
	}

	public static void setObserver(final String observer) {
		final SharedPreferences.Editor localEditor = getPreferences().edit();
		localEditor.putString("observer", observer);
		localEditor.commit();
	}

	public static void setPusher(final String pusher) {
		final SharedPreferences.Editor localEditor = getPreferences().edit();
		localEditor.putString("pusher", pusher);
		localEditor.commit();
		// For example "P,M" turns sound and vibrate on, while "P,M,S" turns them off.
		if (!pusher.contains("S")) {
			ChatHelper.getInstance().setSoundAndVibrate(true);
		} else {
			ChatHelper.getInstance().setSoundAndVibrate(false);
		}
	}

	public static void setPushTime(final String pushTime) {
		final SharedPreferences.Editor localEditor = getPreferences().edit();
		localEditor.putString("pushtime", pushTime);
		localEditor.commit();
	}

	public static void setFav(final boolean isOpen) {
		final SharedPreferences.Editor localEditor = getPreferences().edit();
		localEditor.putBoolean("fav", isOpen);
		localEditor.commit();
	}

	public static String getChat() {
		// Each getter falls back to its default when the key has never been written.
		return getPreferences().getString("chat", "F");
	}

	public static String getPusher() {
		// The default "P,M,S" contains "S", so until a pusher value is saved this call turns sound
		// and vibrate off; reading it always updates ChatHelper.
		final String string = getPreferences().getString("pusher", "P,M,S");
		if (!string.contains("S")) {
			ChatHelper.getInstance().setSoundAndVibrate(true);
		} else {
			ChatHelper.getInstance().setSoundAndVibrate(false);
		}
		return string;
	}

	public static String getObserver() {
		return getPreferences().getString("observer", "A");
	}

	/**
	 * The primitive result is boxed, so the returned Boolean is never null.
	 */
	public static Boolean isIdolOpen() {
		return getPreferences().getBoolean("idolopen", false);
	}

	public static Boolean isFriendOpen() {
		return getPreferences().getBoolean("friendopen", false);
	}

	public static Boolean isFav() {
		return getPreferences().getBoolean("fav", false);
	}

	public static String getPushTime() {
		// The default is two comma-separated times, matching the format setPushTime stores.
		return getPreferences().getString("pushtime", "22:00,8:00");
	}
}
