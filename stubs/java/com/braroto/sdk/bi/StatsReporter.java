// Stand-in for the play SDK's statistics reporter: logs each report it is asked to send; no service behind it.
package com.braroto.sdk.bi;

import android.util.Log;

public class StatsReporter {

	public void report(String action) {
		Log.i("StatsReporter", "report " + action);
	}

	public void reportWithCode(String action, String code) {
		Log.i("StatsReporter", "report " + action + " code=" + code);
	}
}
