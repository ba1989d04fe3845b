// Stand-in for the LeTV player's surface view: a SurfaceView that hands itself to the player.
package com.letv.player;

import android.content.Context;
import android.view.SurfaceView;

public class BaseSurfaceView extends SurfaceView {

	public BaseSurfaceView(Context context) {
		super(context);
	}

	public SurfaceView getSurfaceView() {
		return this;
	}
}
