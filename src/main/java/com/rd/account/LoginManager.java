/*
 * Caches the signed-in user's uid and guid in static fields. getInstance, and initialize through
 * it, create the single instance if needed and reload both values from UserPrefs on every call.
 * The other getters only read what the last load left.
 */
package com.rd.account;

import com.rd.user.UserPrefs;

/**
 * The signed-in account as the older screens ask for it. getInstance() and initialize() reload
 * it from the stored user (UserPrefs); the getters answer from what was loaded last.
 */
public final class LoginManager {
	private static LoginManager instance;
	/**
	 * Both start as "", so before the first load isLoggedIn is false and both ids are empty.
	 */
	private static String uid = "";
	private static String guid = "";

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		load();
		return instance;
	}

	public static void initialize() {
		getInstance();
	}

	private static synchronized void load() {
		uid = UserPrefs.getUid();
		guid = UserPrefs.getGuid();
	}

	public static boolean isLoggedIn() {
		return !"".equals(uid);
	}

	/**
	 * The numeric user id as text; "" when signed out.
	 */
	public static String getUserId() {
		return uid;
	}

	/**
	 * The id the server knows the signed-in user by in requests: the guid.
	 */
	public static String getSessionId() {
		return guid;
	}

	public static String getUserGuid() {
		return guid;
	}

	public final String getGuid() {
		return guid;
	}
}
