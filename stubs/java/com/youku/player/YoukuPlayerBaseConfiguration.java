// Stand-in for the Youku player SDK's configuration: the app subclasses it to name its download path and cache
// screens; the stand-in only keeps the application.
package com.youku.player;

import android.app.Activity;
import android.app.Application;

public abstract class YoukuPlayerBaseConfiguration {
	protected final Application context;

	public YoukuPlayerBaseConfiguration(Application context) {
		this.context = context;
	}

	public abstract String configDownloadPath();

	public abstract Class<? extends Activity> getCachedActivityClass();

	public abstract Class<? extends Activity> getCachingActivityClass();
}
