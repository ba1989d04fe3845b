/*
 * Sends form posts through one shared DeviceInfo client, passing the url, parameters and callback
 * straight through.
 */
package com.rd.net;

import com.rd.http.AuthCallback;
import com.rd.http.DeviceInfo;
import com.rd.http.RequestParams;

/**
 * Asynchronous form posts of this package's upload classes.
 */
public final class UploadUtils {
	/**
	 * One static client serves every post from this class.
	 */
	private static final DeviceInfo client = new DeviceInfo();

	private UploadUtils() {
	}

	public static void post(String url, RequestParams params, AuthCallback callback) {
		client.post(url, params, callback);
	}
}
