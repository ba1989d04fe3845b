/*
 * Holds the JsonDataAnalysis given at construction. Each onLoadJsonData call runs its
 * onJsonDataLoad with the supplied IDataLoadInterface on a TaskExecutor task, so the call returns
 * before loading starts.
 */
package com.rd.model;

import com.rd.dialog.TaskExecutor;

/**
 * Runs a JsonDataAnalysis load on a background task.
 */
public class KXContactHandler {
	/**
	 * Fixed at construction; there is no setter.
	 */
	private JsonDataAnalysis dataAnalysis;

	public KXContactHandler(JsonDataAnalysis dataAnalysis) {
		this.dataAnalysis = dataAnalysis;
	}

	public void onLoadJsonData(final IDataLoadInterface loadInterface) {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				dataAnalysis.onJsonDataLoad(loadInterface);

			}
		});
	}

}
