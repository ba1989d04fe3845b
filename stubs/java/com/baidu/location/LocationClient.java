// Stand-in for the location SDK's LocationClient: start() and requestLocation() answer, on the main thread, with
// the system properties stub.location.lat, stub.location.lon and stub.location.addr, else a default (39.9042,
// 116.4074, "北京市"). No location service behind it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    /**
     * The option is ignored, so a scan span never gives repeated fixes here; the location SDK
     * relocates every scanSpan milliseconds when it is set.
     */
    public LocationClient(Context context, LocationClientOption option) {
    }

    private static synchronized BDLocation currentLocation() {
        double lat = Double.parseDouble(System.getProperty("stub.location.lat", "39.9042"));
        double lon = Double.parseDouble(System.getProperty("stub.location.lon", "116.4074"));
        return new BDLocation(lat, lon, System.getProperty("stub.location.addr", "北京市"));
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** Starting gives a first location. */
    public void start() {
        synchronized (this) {
            started = true;
        }
        requestLocation();
    }

    public synchronized void stop() {
        started = false;
    }

    public void requestLocation() {
        if (!isStarted()) {
            return;
        }
        final BDLocation location = currentLocation();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> copy;
                synchronized (LocationClient.this) {
                    if (!started) {
                        return;
                    }
                    copy = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener l : copy) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }
}
