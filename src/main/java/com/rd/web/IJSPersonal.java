/*
 * JavaScript bridge for personal pages; most callbacks take a user guid or a video id from the
 * page, and FindUser takes nothing. PrivateInfo is the only one with several arguments.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

/**
 * 个人主页
 * */
public interface IJSPersonal {

	/**
	 * 用户主页
	 * */
	@JavascriptInterface
	public void UserHome(String guid);

	@JavascriptInterface
	public void FindUser();

	@JavascriptInterface
	public void PlayVideo(String videoid);

	@JavascriptInterface
	public void ZanList(String videoid);

	@JavascriptInterface
	public void PingList(String videoid);

	@JavascriptInterface
	public void ShareVideo(String videoid);

	@JavascriptInterface
	public void FansListJump(String guid);

	/**
	 * 用户资料页
	 * 
	 */
	@JavascriptInterface
	public void DetailsInfo(String guid);

	/**
	 * Receives a guid together with a separate name string and url string.
	 */
	@JavascriptInterface
	public void PrivateInfo(String guid,String name,String url);

}
