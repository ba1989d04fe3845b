/*
 * Page script passes an mv's id, name, picture url and video url. DowningMv adds a size string and
 * SelectedMv adds a singer.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSMv {

	@JavascriptInterface
	public void DowningMv(String mvid, String name, String picurl, String fileSize, String videoURl);

	@JavascriptInterface
	public void SelectedMv(String mvid, String name,String picurl, String singer, String videourl);

}
