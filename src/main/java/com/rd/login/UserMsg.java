/*
 * Shows an empty screen; onCreate only runs the base Activity setup.
 */
package com.rd.login;

import android.app.Activity;
import android.os.Bundle;

public class UserMsg extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
