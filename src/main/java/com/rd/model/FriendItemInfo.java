/*
 * Adds a chat id and an observer flag, which starts false, to the fan entry. All other fields and
 * accessors come from FanItemInfo.
 */
package com.rd.model;

public class FriendItemInfo extends FanItemInfo {
	private String chatId;
	public String getChat_Id() {
		return chatId;
	}

	public void setChat_Id(String chat_id) {
		this.chatId = chat_id;
	}

	boolean observer = false;

	public boolean isObserver() {

		return this.observer;
	}

	public void setObserver(boolean observer) {

		this.observer = observer;
	}

}
