/*
 * JavaScript bridge through which a page sends a user guid, or music id and details, to native
 * code.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSSinger {

	@JavascriptInterface
	public void FansListJump(String guid);

	/**
	 * 用户资料页
	 * */
	@JavascriptInterface
	public void DetailsInfo(String guid);

	@JavascriptInterface
	public void SelectedMusic(String musicId, String musicName);

	/**
	 * Unlike IJSMv, the file size arrives here as a long, not a string.
	 */
	@JavascriptInterface
	public void DowningMusic(String musicid, String name, long fileSize, String videoURl, String picurl);

}
