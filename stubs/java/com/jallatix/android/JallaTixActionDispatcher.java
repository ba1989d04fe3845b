// Stand-in for the ad SDK's action dispatcher: logs each action handed back to it; no ad service behind it.
package com.jallatix.android;

import android.util.Log;

public final class JallaTixActionDispatcher {
	private static final JallaTixActionDispatcher INSTANCE = new JallaTixActionDispatcher();

	private JallaTixActionDispatcher() {
	}

	public static JallaTixActionDispatcher getInstance() {
		return INSTANCE;
	}

	public void pushJallaTixAction(int code, JallaTixAction action) {
		Log.i("JallaTix", "action " + code + " handed back");
	}
}
