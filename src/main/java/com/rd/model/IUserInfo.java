/*
 * A minimal user contract of avatar, sex, nickname and guid accessors.
 */
package com.rd.model;

public interface IUserInfo {
	public String getAvatar();

	public void setAvatar(String avatar);

	public int getSex();

	/**
	 * In FanItemInfo and IdolItemInfo this int overload stores sex, not an avatar.
	 */
	public void setAvatar(int sex);

	public String getNick();

	public void setNick(String nick);

	public String getGuid();

	public void setGuid(String guid);

}
