/*
 * Mutable record of a friend entry: string identifiers, nickname, header, key and local name, plus
 * two int fields, idol defaulting to 2 and sex defaulting to 0. Only localname is public; the rest
 * are package-private behind plain getters and setters.
 */
package com.rd.model;

public class AddFriendInfo {
	String id;
	String nickname;
	String header;
	String key;
	String guid;
	public String localname;
	int idol = 2;
	int sex = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getIdol() {
		return idol;
	}

	public void setIdol(int idol) {
		this.idol = idol;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getLocalname() {
		return localname;
	}

	public void setLocalname(String localname) {
		this.localname = localname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * toString prints idol under the label isadded and leaves out localname and sex.
	 */
	@Override
	public String toString() {
		return "AddFriendInfo [id=" + id + ", nickname=" + nickname + ", header=" + header + ", key=" + key + ", isadded=" + idol + ", guid=" + guid + "]";
	}

}
