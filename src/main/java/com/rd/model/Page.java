/*
 * Pairs an integer type with a list of video items. The list starts empty and non-null, but
 * setItems can replace it with any list.
 */
package com.rd.model;

import java.util.ArrayList;

/**
 * 
 * 具体的对象
 * 
 */

public class Page {

	private int type;

	private ArrayList<IVideoItemInfo> items = new ArrayList<IVideoItemInfo>();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the stored list itself, so changes made by callers change this page.
	 */
	public ArrayList<IVideoItemInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<IVideoItemInfo> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "Page [type=" + type + ", items=" + items + "]";
	}

}
