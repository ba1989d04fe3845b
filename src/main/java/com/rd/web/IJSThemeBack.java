/*
 * JavaScript bridge for playback, theme selection with an int index, and opening a user by guid.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSThemeBack {

	@JavascriptInterface
	public void PlayVideo(String videoid);

	@JavascriptInterface
	public void TakeTheme(String customid, int index);

	@JavascriptInterface
	public void UserHome(String guid);

}
