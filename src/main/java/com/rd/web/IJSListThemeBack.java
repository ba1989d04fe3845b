/*
 * JavaScript bridge carrying a theme id string and an int index back from the page.
 */
package com.rd.web;

import android.webkit.JavascriptInterface;

public interface IJSListThemeBack {

	@JavascriptInterface
	public void ListTheme(String themeid, int index);

}
