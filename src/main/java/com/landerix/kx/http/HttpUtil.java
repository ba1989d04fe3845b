/*
 * A thin static wrapper that forwards the URL, the status-code flag and the name-value pairs
 * unchanged to com.rd.net2.HttpUtil.postForm and returns its text.
 */
package com.landerix.kx.http;

import org.apache.http.NameValuePair;

/**
 * Synchronous form post for the category screens; the work is done by com.rd.net2.HttpUtil.
 */
public final class HttpUtil {

	private HttpUtil() {
	}

	/**
	 * Posts the pairs as a url-encoded form and returns the body; "" on any error. With
	 * withStatusCode, an empty body is returned as the status code text instead.
	 */
	public static String request(String url, boolean withStatusCode, NameValuePair... params) {
		return com.rd.net2.HttpUtil.postForm(url, withStatusCode, params);
	}
}
