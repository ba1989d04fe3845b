/*
 * JavaScript bridge for theme, playback, url jump, app download and list callbacks from page
 * script.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSSquareeBack {

	@JavascriptInterface
	public void ListTheme(String themeid, int index);

	@JavascriptInterface
	public void PlayVideo(String videoid);

	@JavascriptInterface
	public void WebUrlJump(String url);

	@JavascriptInterface
	public void WebUrlEventJump(String url);

	/**
	 * app下载
	 * Script1 地址
	 * Script2 名字
	 * Script3 长度
	 * Script4 md5
	 * */
	@JavascriptInterface
	public void AppDown(String url, String name, long size, String md5);

	/**
	 * Unlike the other callbacks, this takes two int ids rather than strings.
	 */
	@JavascriptInterface
	public void ListVideo(int commid, int subid);

}
