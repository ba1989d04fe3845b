/*
 * JavaScript bridge with a single callback carrying a user guid from the page.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSFan {

	/**
	 * 用户主页
	 * */
	@JavascriptInterface
	public void UserHome(String guid);

}
