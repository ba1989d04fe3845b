/*
 * JavaScript bridge for a page that sends string ids, urls and download details to native code.
 * ListTheme pairs a theme id with an int index. AppDown carries a long size and an md5 string
 * alongside the url and name. FindVideo takes no arguments.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSFindSquaree {

	/**
	 * 播放
	 * */
	@JavascriptInterface
	public void PlayVideo(String videoid);

	/**
	 * 更多推荐
	 * */
	@JavascriptInterface
	public void FindVideo();

	/**
	 * 主题列表标签
	 * */
	@JavascriptInterface
	public void ListTheme(String themeid, int index);

	/**
	 * 类别视频列表
	 * */
	@JavascriptInterface
	public void ClassVideoList(String classid);

	/**
	 * 跳转到第三方网页
	 * */
	@JavascriptInterface
	public void WebUrlJump(String url);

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
	 * Receives a url just like WebUrlJump, but it is a separate entry point the page can choose to
	 * call.
	 */
	@JavascriptInterface
	public void WebUrlEventJump(String url);

}
