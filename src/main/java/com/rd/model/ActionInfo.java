/*
 * Value holder pairing an ActionType with the IVideoItemInfo it applies to and an int index. The
 * constructor sets all three, the setters allow later changes, and toString prints them for
 * logging; the fields are package-private, so classes in com.rd.model can also read them directly.
 */
package com.rd.model;

import com.rd.dialog.ActionType;

public class ActionInfo {

	/** Action */
	ActionType action;
	/** 动作对象项 */
	IVideoItemInfo item;
	/** 索引 */
	int index;

	public ActionType getAction() {
		return action;
	}

	public void setAction(ActionType action) {
		this.action = action;
	}

	public IVideoItemInfo getItem() {
		return item;
	}

	public void setItem(IVideoItemInfo item) {
		this.item = item;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ActionInfo(ActionType action, IVideoItemInfo item, int index) {
		this.action = action;
		this.item = item;
		this.index = index;
	}

	@Override
	public String toString() {
		return "ActionInfo [action=" + action + ", item=" + item + ", index=" + index + "]";
	}

}
