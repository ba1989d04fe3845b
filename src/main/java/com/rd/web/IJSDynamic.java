/*
 * Callbacks that page JavaScript can invoke on an object implementing this interface. Each passes
 * a user guid or a video id string from the page, except FindUser, which takes nothing. The
 * implementing class decides what native action follows.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSDynamic {

	/**
	 * 用户主页
	 * */
	@JavascriptInterface
	public void UserHome(String guid);

	/**
	 * 播放
	 * */
	@JavascriptInterface
	public void PlayVideo(String videoid);

	/**
	 * 赞列表
	 * */
	@JavascriptInterface
	public void ZanList(String videoid);

	/**
	 * 赞
	 * */
	@JavascriptInterface
	public void ZanVideo(String videoid);

	/**
	 * 评
	 * */
	@JavascriptInterface
	public void PingList(String videoid);

	/**
	 * 分享
	 * */
	@JavascriptInterface
	public void ShareVideo(String videoid);

	/**
	 * 随便看看
	 * */
	@JavascriptInterface
	public void FindUser();

}
