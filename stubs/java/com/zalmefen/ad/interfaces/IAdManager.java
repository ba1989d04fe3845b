// Stand-in for the ad SDK's manager interface, written from its one implementer (AdManager) and its caller.
package com.zalmefen.ad.interfaces;

import android.location.Location;

public interface IAdManager {
	void setLocation(Location location);

	Location getLocation();

	IAdApplicationContext getAdApplicationContext();

	String getVersion();

	String getBuildVersion();
}
