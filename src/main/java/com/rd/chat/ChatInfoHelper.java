/*
 * Looks a contact up first in ChatHelper's in-memory map and then in the stored contacts, copying
 * any stored hit into the map. getUser adds a bare entry when both lookups miss.
 */
package com.rd.chat;

import java.util.Map;

/**
 * Nickname and avatar of chat users, looked up by chat user name in the contacts that
 * ChatHelper keeps.
 */
public final class ChatInfoHelper {
	private ChatInfoHelper() {
	}

	/** The stored contact with this name, or null when there is none. */
	public static User getUserInfo(String username) {
		Map<String, User> users = ChatHelper.getInstance().getUsers();
		if (users == null || username == null) {
			return null;
		}
		User user = users.get(username);
		// The store is read only after a manager has set the static context.
		if (user == null && BaseUserManager.context != null) {
			// contacts saved after the first load are read back from the store
			user = UserManager.loadUsers().get(username);
			if (user != null) {
				users.put(username, user);
			}
		}
		return user;
	}

	/** The contact with this name, made (and kept in the contacts) when there is none yet. */
	public static User getUser(String username) {
		User user = getUserInfo(username);
		if (user == null) {
			// The new User holds only the name; nick and avatar stay null until they are set.
			user = new User(username);
			Map<String, User> users = ChatHelper.getInstance().getUsers();
			if (users != null) {
				users.put(username, user);
			}
		}
		return user;
	}

	/** Stores the nickname and avatar to show for a chat user. */
	public static void cacheUserInfo(String username, String nick, String avatar) {
		User user = getUser(username);
		user.setNick(nick);
		user.setAvatar(avatar);
		// The map entry is changed in every case, but it is written on through ChatHelper.addUser
		// only when a context exists.
		if (BaseUserManager.context != null) {
			ChatHelper.addUser(user);
		}
	}
}
