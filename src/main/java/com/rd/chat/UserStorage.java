/*
 * Keeps one preferences entry per contact, keyed by user name, holding a JSON string with the nick
 * and avatar. Reading rebuilds a new map of User objects from every entry in the file.
 */
package com.rd.chat;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the chat contacts by user name, each as a JSON object with its nickname and avatar.
 */
public class UserStorage {
	static final String PREFS = "chat_users";

	private final SharedPreferences prefs;

	public UserStorage(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * All users go through one editor and one commit, so the list is written together, and stored
	 * users that are not in the list are kept.
	 */
	public void saveUserList(List<User> users) {
		SharedPreferences.Editor editor = prefs.edit();
		for (User user : users) {
			put(editor, user);
		}
		editor.commit();
	}

	public void saveUser(User user) {
		SharedPreferences.Editor editor = prefs.edit();
		put(editor, user);
		editor.commit();
	}

	private static void put(SharedPreferences.Editor editor, User user) {
		// A user without a name has no key and is skipped.
		if (user.getUsername() == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			// A null nick or avatar makes JSONObject.put drop that key, so on reading optString
			// falls back to null.
			json.put("nick", user.getNick());
			json.put("avatar", user.getAvatar());
		} catch (JSONException e) {
			return;
		}
		editor.putString(user.getUsername(), json.toString());
	}

	public Map<String, User> getUserList() {
		Map<String, User> users = new HashMap<String, User>();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			User user = new User(entry.getKey());
			try {
				// String.valueOf turns a value that is not a string into text; if that text does
				// not parse, the user keeps only its name.
				JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
				user.setNick(json.optString("nick", null));
				user.setAvatar(json.optString("avatar", null));
			} catch (JSONException e) {
				// a damaged entry keeps the bare user name
			}
			users.put(user.getUsername(), user);
		}
		return users;
	}
}
