/*
 * A public holder that pairs a list of AddFriendInfo with a string value. Both fields start null.
 */
package com.rd.model;

import java.util.ArrayList;

public  class LoadScanInfo{
	public ArrayList<AddFriendInfo>list;
	public String value;
}
