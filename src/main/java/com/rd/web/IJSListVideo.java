/*
 * Six callbacks from page script. UserHome takes a user guid and every other method takes a video
 * id string.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSListVideo {

	@JavascriptInterface
	public void PlayVideo(String videoid);

	@JavascriptInterface
	public void UserHome(String guid);

	@JavascriptInterface
	public void ZanList(String videoid);

	@JavascriptInterface
	public void ZanVideo(String videoid);

	@JavascriptInterface
	public void PingList(String videoid);

	@JavascriptInterface
	public void ShareVideo(String videoid);

}
