/*
 * Implements IContactInfo with one plain field per attribute, and can also fill a chat User from
 * the contact. Getters return exactly what the setters stored; toEMChatUser is the only place
 * anything is derived.
 */
package com.rd.model;

import com.rd.chat.User;

public class ContactEntity implements IContactInfo {

	@Override
	public String getContactGuid() {

		return guid;
	}

	@Override
	public void setContactGuid(String guid) {

		this.guid = guid;
	}

	@Override
	public String getContactHeadImageUrl() {

		return headImageUrl;
	}

	@Override
	public void setContactHeadImageUrl(String headImageUrl) {

		this.headImageUrl = headImageUrl;
	}

	@Override
	public String getContactNickName() {

		return nickName;
	}

	@Override
	public void setContactNickName(String nickName) {

		this.nickName = nickName;
	}

	@Override
	public String getContactInfo() {

		return info;
	}

	@Override
	public void setContactInfo(String info) {
		this.info = info;
	}

	@Override
	public String getContactTime() {
		return time;
	}

	@Override
	public void setContactTime(String time) {
		this.time = time;
	}

	@Override
	public int getContactSex() {
		return sex;
	}

	@Override
	public void setContactSex(int sex) {
		this.sex = sex;
	}

	@Override
	public int getContactIdol() {

		return this.idol;
	}

	@Override
	public void setContactIdol(int value) {
		this.idol = value;
	}

	@Override
	public String getContactVideoImageUrl() {
		return videoImageUrl;
	}

	@Override
	public void setContactVideoImageUrl(String videoImageUrl) {
		this.videoImageUrl = videoImageUrl;
	}

	@Override
	public String getContactDistance() {
		return distance;
	}

	@Override
	public void setContactDistance(String distance) {
		this.distance = distance;
	}

	@Override
	public void setContactVid(String vid) {
		this.vid = vid;
	}

	@Override
	public String getContactVid() {
		return vid;
	}

	@Override
	public String getHXUserID() {
		return hxUserId;
	}

	@Override
	public void setHXUserID(String usrID) {
		hxUserId = usrID;
	}

	
	/**
	 * Fills the given user, or a new one when null is passed. It copies the HX user id as the
	 * username, the nickname as the nick and the head image URL as the avatar, leaves other User
	 * fields untouched, and returns the instance it filled so an existing User can be reused.
	 */
	public User toEMChatUser(User user) {
		if (user == null) {
			user = new User();
		}
		user.setUsername(getHXUserID());
		user.setNick(getContactNickName());
		user.setAvatar(getContactHeadImageUrl());

		return user;
	}

	@Override
	public int getContactObserver() {
		return this.observer;
	}

	@Override
	public void setContactObserver(int observers) {
		this.observer=observers;
		
	}

	/**
	 * Fields are declared after the methods. Strings start null and the ints start 0 until they
	 * are set.
	 */
	private String guid;
	private String headImageUrl;
	private String nickName;
	private String info;
	private String time;
	private int sex;
	private String videoImageUrl;
	private int idol;
	private String distance;
	private String vid;
	private String hxUserId;
	private int observer;
}
