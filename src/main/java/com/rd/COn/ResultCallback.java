/*
 * Receives upload events in turn: start, percent progress, result or error text, then finish.
 */
package com.rd.COn;


public interface ResultCallback {
	public void onStart();
	public void onProgress(int progress);
	public void onSuccess(String data);
	public void onFailure(String error_msg);
	public void onFinish();
}
