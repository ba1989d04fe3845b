// Stand-in for the LeCloud skin's play center base: owns the view the player draws into.
package com.lecloud.skin;

import android.content.Context;
import android.view.View;

public abstract class BasePlayCenter {
	protected final Context context;

	protected BasePlayCenter(Context context) {
		this.context = context;
	}

	public abstract View getPlayerView();
}
