/*
 * Sets the protected webMusicPath before super.onCreate runs, so SelectMusicActivityNew already
 * sees it during its own setup.
 */
package com.landerix.kx;

import android.os.Bundle;

import com.rd.activity.SelectMusicActivityNew;

public class SelectMusicActivityFan extends SelectMusicActivityNew{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		webMusicPath = "com.landerix.kx.KxFanActivity";
		super.onCreate(savedInstanceState);
	}
}
