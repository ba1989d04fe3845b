// Stand-in for the location SDK's BDLocationListener: where the LocationClient stand-in reports a location.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
