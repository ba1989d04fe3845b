/*
 * Receives AsyncRequest's upload events: start, integer progress, success or failure text, finish.
 */
package com.rd.net;

public interface ResultCallback {	
	public void onStart();
	public void onProgress(int progress);
	public void onSuccess(String uri);
	public void onFinish();
	public void onFailure(String errorMsg);
}
