/*
 * Supplies the chat helper's user manager. Its static methods each make a new UserStorage to save
 * or load contacts, and they clear chat data through ChatDataCleaner. All of them use the static
 * context inherited from BaseUserManager.
 */
package com.rd.chat;

import android.content.Context;

import java.util.List;
import java.util.Map;

public final class UserManager extends BaseUserManager {
	public UserManager(Context paramContext) {
		super(paramContext);
	}

	@Override
	public final boolean isSupported() {
		return true;
	}

	public static boolean saveUsers(List<User> users) {
		UserStorage localUserStorage = new UserStorage(context);
		localUserStorage.saveUserList(users);
		// Reports true whatever the storage call did.
		return true;
	}

	public static Map<String, User> loadUsers() {
		UserStorage localUserStorage = new UserStorage(context);
		return localUserStorage.getUserList();
	}

	public static void saveUser(User user) {
		UserStorage localUserStorage = new UserStorage(context);
		localUserStorage.saveUser(user);
	}

	public static void clearUsers() {
		ChatDataCleaner.init(context);
		ChatDataCleaner.clear();
	}

	@Override
	public final String getAppPackage() {
		return context.getPackageName();
	}
}
