// Stand-in for the LeCloud SDK's CDE helper: keeps the observers that are told the play URL or its failure.
package com.lecloud.common.cde;

import java.util.ArrayList;
import java.util.List;

public class CDEHelper {

	public interface CallBack {
		void getUrlSuceeful(String url);

		void getUrlFailed(int code);
	}

	private final List<CallBack> observers = new ArrayList<CallBack>();

	public List<CallBack> getObserver() {
		return observers;
	}
}
