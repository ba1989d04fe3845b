/*
 * Wraps the Baidu location client for one caller. The constructor turns on GPS, asks for bd09ll
 * coordinates with address data and registers itself for fixes. locate starts the client or
 * requests a new fix. Each fix goes to the callback as longitude, latitude and address.
 */
package com.rd.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.rd.dialog.Logger2;

/**
 * <strong>定位辅助类</strong>
 */
public final class LocationHelper implements BDLocationListener {

    private LocationClient client = null;

    private LocationCallback callback;

    public interface LocationCallback {
        void onLocation(double longitude, double latitude, String address);
    }

    public LocationHelper(Context context) {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setScanSpan(100);// 设置发起定位请求的间隔时间为100ms
        client = new LocationClient(context, option);
        client.registerLocationListener(this);// 注册监听函数
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * The first call only starts the client. Once it is running, later calls request a new fix.
     */
    public void locate() {
        if (null != client) {
            if (client.isStarted()) {
                client.requestLocation();
            } else {
                client.start();
                Logger2.log("boot", "locClient is null or not started");
            }
        }
    }

    /**
     * Drops both the client and the callback, so locate does nothing afterwards.
     */
    public void release() {
        if (client != null) {
            client.stop();
            client = null;
        }
        if (callback != null) {
            callback = null;
        }
    }

    /**
     * Stops the client but keeps it, so the next locate starts it again.
     */
    public void pause() {
        if (client != null) {
            client.stop();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // With no callback set, the fix is dropped.
        if (callback != null) {
            callback.onLocation(location.getLongitude(), location.getLatitude(),
                    location.getAddrStr());
        }
    }

    @Override
    public void onReceivePoi(BDLocation poiLocation) {
    }
}
