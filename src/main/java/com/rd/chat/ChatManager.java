/*
 * Base for chat managers. Subclasses report whether chat is supported and which package it uses,
 * and the sound-and-vibrate switch is kept in the chat_prefs preferences.
 */
package com.rd.chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat settings of the app, kept in the chat preferences.
 */
public abstract class ChatManager {
	static final String PREFS = "chat_prefs";
	private static final String KEY_SOUND_VIBRATE = "sound_and_vibrate";

	protected final Context appContext;

	protected ChatManager(Context context) {
		this.appContext = context;
	}

	public abstract boolean isSupported();

	public abstract String getAppPackage();

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setSoundAndVibrateEnabled(boolean enabled) {
		// commit writes synchronously on the calling thread.
		prefs().edit().putBoolean(KEY_SOUND_VIBRATE, enabled).commit();
	}

	public boolean isSoundAndVibrateEnabled() {
		// Defaults to enabled when the switch has never been stored.
		return prefs().getBoolean(KEY_SOUND_VIBRATE, true);
	}
}
