/*
 * An AuthCallback constructed with the main thread's Looper.
 */
package com.rd.net2;

import android.os.Looper;

import com.rd.http.AuthCallback;

public class TextResponseHandler extends AuthCallback {
	public TextResponseHandler() {
		super(Looper.getMainLooper());
	}
}
