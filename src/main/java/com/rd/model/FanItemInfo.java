/*
 * Implements IUserInfo for a fan entry, storing nick, avatar, guid, sex and idol. Sex and idol
 * start at 0.
 */
package com.rd.model;

public class FanItemInfo implements IUserInfo {
	String nick;
	String avatar;
	String guid;
	int sex=0;
	public int getIdol() {
		return idol;
	}

	public void setIdol(int idol) {
		this.idol = idol;
	}

	int idol=0;

	public void setSex(int sex) {
		this.sex = sex;
	}

	@Override
	public String getAvatar() {
		return avatar;
	}

	@Override
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public int getSex() {
		return sex;
	}

	/**
	 * This int overload, which IUserInfo requires, writes the sex field just like setSex. Only the
	 * String overload sets the avatar.
	 */
	@Override
	public void setAvatar(int sex) {
		this.sex = sex;
	}

	@Override
	public String getNick() {
		return nick;
	}

	@Override
	public void setNick(String nick) {
		this.nick = nick;
	}

	@Override
	public String getGuid() {
		return guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

}
