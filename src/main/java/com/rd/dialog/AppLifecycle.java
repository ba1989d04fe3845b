/*
 * Shares one LocationHelper and the last usable fix across the process, guarded by the class lock.
 * register counts activity starts and stops, and requestLocation queues a callback and starts
 * locating. The fix callback keeps a usable fix, empties the queue, pauses the client and answers
 * every queued callback on the main thread. The activity count lets the client pause while nothing
 * is started and locate again on return if requests are still waiting.
 */
package com.rd.dialog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rd.location.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities and keeps the device's last location for the screens and the
 * web pages (WebUtils sends it with every page address). A location request takes one fix from
 * LocationHelper, keeps it, hands it to everyone who asked meanwhile and stops the location
 * client again. While no activity of the app is started, the client is stopped; a request still
 * waiting then gets its fix when the app comes back.
 */
public final class AppLifecycle {

    /**
     * Carries the answers to the main thread when a fix arrives on another thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Application application;
    private static LocationHelper locationHelper;
    /**
     * Callbacks waiting for the next fix; each one is answered once and then removed.
     */
    private static final List<LocationHelper.LocationCallback> waiting = new ArrayList<LocationHelper.LocationCallback>();
    /**
     * Activities that have started and not yet stopped; 0 means the app is in the background.
     */
    private static int startedActivities;

    /**
     * Both coordinates at 0 means no usable fix yet, and address is null until the first one
     * arrives.
     */
    private static double longitude;
    private static double latitude;
    private static String address;

    private static final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (AppLifecycle.class) {
                startedActivities++;
                // Only the first start after a background spell resumes locating, and only while
                // requests wait: going from 0 to 1 with two queued callbacks calls locate once.
                if (startedActivities == 1 && !waiting.isEmpty() && locationHelper != null) {
                    locationHelper.locate();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (AppLifecycle.class) {
                // The count is floored at 0, so a stop that arrives after release reset the count
                // cannot push it negative.
                if (startedActivities > 0) {
                    startedActivities--;
                }
                if (startedActivities == 0 && locationHelper != null) {
                    locationHelper.pause();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private static final LocationHelper.LocationCallback fixReceiver = new LocationHelper.LocationCallback() {
        @Override
        public void onLocation(double lon, double lat, String addr) {
            deliver(lon, lat, addr);
        }
    };

    public static synchronized void register(Application app) {
        // A second register call is ignored, so the lifecycle callbacks are hooked only once.
        if (application != null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    /** Stops following the activities and frees the location client; waiting requests are dropped. */
    public static synchronized void release() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(activityCallbacks);
            application = null;
        }
        // Because waiting is cleared, a dropped callback is never called.
        startedActivities = 0;
        waiting.clear();
        if (locationHelper != null) {
            locationHelper.release();
            locationHelper = null;
        }
    }

    /**
     * Asks for a fix; callback gets it on the main thread. Before register there is no client, so
     * callback at once gets what is known (nothing: the location stays missing).
     */
    public static void requestLocation(LocationHelper.LocationCallback callback) {
        // The queue and the client are set up under the class lock, while the immediate answer
        // below runs outside it.
        synchronized (AppLifecycle.class) {
            if (application != null) {
                waiting.add(callback);
                // The client is built on the first request and reused until release.
                if (locationHelper == null) {
                    locationHelper = new LocationHelper(application);
                    locationHelper.setCallback(fixReceiver);
                }
                // Every request calls locate, even when earlier requests are already waiting.
                locationHelper.locate();
                return;
            }
        }
        // Before register or after release, the answer comes at once on the caller's thread rather
        // than on the main thread.
        callback.onLocation(longitude, latitude, address);
    }

    public static void startLocation(LocationHelper.LocationCallback callback) {
        requestLocation(callback);
    }

    /** Drops the waiting requests and stops the location client. */
    public static synchronized void stopLocation() {
        waiting.clear();
        if (locationHelper != null) {
            locationHelper.pause();
        }
    }

    /** True until a usable fix has arrived. */
    public static synchronized boolean isLocationMissing() {
        // An exact 0,0 counts as missing, and deliver never stores such a fix.
        return latitude == 0 && longitude == 0;
    }

    public static boolean needsLocation() {
        return isLocationMissing();
    }

    public static synchronized double getLongitude() {
        return longitude;
    }

    public static synchronized double getLatitude() {
        return latitude;
    }

    /**
     * A fix outside the coordinate ranges, or the location SDK's "no fix" value, is not kept;
     * the requests are answered with what was known before.
     */
    private static void deliver(double lon, double lat, String addr) {
        final List<LocationHelper.LocationCallback> callbacks;
        final double knownLon;
        final double knownLat;
        final String knownAddress;
        synchronized (AppLifecycle.class) {
            // Rejects a latitude beyond ±90, a longitude beyond ±180, either coordinate at 0, and
            // NaN; a fix of (0, 51.5) is dropped and the old values are used to answer.
            boolean usable = Math.abs(lat) <= 90 && Math.abs(lon) <= 180
                    && Math.abs(lat) > Double.MIN_VALUE && Math.abs(lon) > Double.MIN_VALUE;
            if (usable) {
                longitude = lon;
                latitude = lat;
                address = addr;
            }
            // The queue is copied and cleared under the lock, so callbacks added while the answers
            // run wait for the next fix and none is answered twice.
            callbacks = new ArrayList<LocationHelper.LocationCallback>(waiting);
            waiting.clear();
            // One fix per round: the client pauses after every delivery.
            if (locationHelper != null) {
                locationHelper.pause();
            }
            // The answered values are read under the lock, so every callback in one round gets the
            // same fix.
            knownLon = longitude;
            knownLat = latitude;
            knownAddress = address;
        }
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                for (LocationHelper.LocationCallback callback : callbacks) {
                    callback.onLocation(knownLon, knownLat, knownAddress);
                }
            }
        };
        // Callbacks always run on the main thread, directly when the fix already arrived there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            answer.run();
        } else {
            mainHandler.post(answer);
        }
    }
}
