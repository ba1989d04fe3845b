/*
 * JavaScript bridge letting a page request playback by video id, open a user by guid, or call
 * FindVideo.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSFindHot {

	/**
	 * 播放
	 * */
	@JavascriptInterface
	public void PlayVideo(String videoid);

	@JavascriptInterface
	public void FindVideo();

	/**
	 * 用户主页
	 * */
	@JavascriptInterface
	public void UserHome(String guid);

}
