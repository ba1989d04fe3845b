/*
 * Stores a location that each ad context reads back through getLocation, and creates a fresh
 * AdApplicationContext bound to this manager on every getAdApplicationContext call; the version
 * getters return fixed strings.
 */
package com.zalmefen;

import android.location.Location;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdManager;

public class AdManager
  implements IAdManager
{
  private Location mLocation;

  @Override
  public void setLocation(Location location)
  {
    this.mLocation = location;
  }

  @Override
  public Location getLocation() {
    return this.mLocation;
  }

  @Override
  public IAdApplicationContext getAdApplicationContext()
  {
    IAdApplicationContext r = new AdApplicationContext(this);
    return r;
  }

  @Override
  public String getVersion() {
    return "307";
  }

  @Override
  public String getBuildVersion() {
    return "YouDoAdSDK Runtime --- 2014-06-09 21:01:19 -- 307 -- master -- 6f257b767b767e3e2a3f4ca0caff9852067a940f";
  }
}
