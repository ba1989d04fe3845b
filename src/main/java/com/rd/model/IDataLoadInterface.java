package com.rd.model;

/**
 * @todo Just a interface for load data finish callback
 */
public interface IDataLoadInterface {
	/**
	 * KXContactHandler hands this interface to JsonDataAnalysis.onJsonDataLoad from inside a
	 * TaskExecutor task.
	 */
	public void onDataItemLoaded(IContactInfo item);

	public void onDataLoadFinish();

	public void onDataLoadFailed(String msg);
}
