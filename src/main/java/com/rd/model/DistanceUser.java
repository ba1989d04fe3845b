/*
 * Holds a nearby user's guid, nickname, summary, avatar, distance text, sex and idol value, with a
 * getter and setter for each. The fields are package-private, so code in com.rd.model can also
 * read them directly.
 */
package com.rd.model;

public class DistanceUser {
	String guid;
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getIdol() {
		return idol;
	}
	public void setIdol(int idols) {
		this.idol = idols;
	}
	String nickname;
	String summary;

	String avatar;
	/**
	 * Kept as the string it is given, with no numeric conversion.
	 */
	String distance;
	int sex;
	int idol;
	
}
