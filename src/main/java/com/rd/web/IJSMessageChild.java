/*
 * JavaScript bridge letting a page open a user by guid or play a video by id.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSMessageChild {

	@JavascriptInterface
	public void UserHome(String guid);

	@JavascriptInterface
	public void PlayVideo(String videoid);

}
