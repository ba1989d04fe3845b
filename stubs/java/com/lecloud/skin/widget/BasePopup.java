// Stand-in for the LeCloud skin's popup base: gives a subclass its context and inflater, then lets it read its
// dimensions and build its views.
package com.lecloud.skin.widget;

import android.content.Context;
import android.view.LayoutInflater;

public abstract class BasePopup {
	protected Context context;
	protected LayoutInflater inflater;

	public BasePopup(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		initDimens();
		initViews();
	}

	protected abstract void initViews();

	protected abstract void initDimens();
}
