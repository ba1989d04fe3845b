/*
 * JavaScript bridge with one callback receiving a type string from the page.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSWebMusic {

	/**
	 * 启动个人中心
	 * */
	@JavascriptInterface
	public void PersonalMusic(String type);

}
