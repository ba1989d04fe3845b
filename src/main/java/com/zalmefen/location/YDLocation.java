/*
 * Extends Android's Location with a copy constructor and with one that sets the provider,
 * coordinates, altitude, accuracy, time and speed in one call.
 */
package com.zalmefen.location;

import android.location.Location;

public class YDLocation extends Location
{

  public YDLocation(Location location) {
    super(location);
  }

  public YDLocation(double latitude, double longitude, double altitude,
      float accuracy, String provider, long timesStamp, float speed) 
  {
    super(provider);
    this.setLatitude(latitude);
    this.setLongitude(longitude);
    this.setAltitude(altitude);
    this.setAccuracy(accuracy);
    this.setTime(timesStamp);
    this.setSpeed(speed);
  }  
}
