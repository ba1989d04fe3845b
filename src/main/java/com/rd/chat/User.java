/*
 * A plain holder of a chat user name, nickname and avatar; the no-argument constructor leaves all
 * three null.
 */
package com.rd.chat;

/**
 * A chat contact: the chat user name with the nickname and avatar url shown for it.
 */
public class User {
	/**
	 * The key of the contact in the contacts map and in the store; UserStorage skips any user
	 * whose name is null.
	 */
	private String username;
	private String nick;
	private String avatar;

	public User() {
	}

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
