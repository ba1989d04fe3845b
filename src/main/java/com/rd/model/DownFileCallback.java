package com.rd.model;

/**
 * @todo interface for download call back function
 */
public interface DownFileCallback {
	/**
	 * Every callback carries the download id, so one callback object can track several downloads.
	 */
	public void Finished(long id,String fileName);
	public void onProgress(long id,int currentProgress);
	public void Canceled(long id);
}
