/*
 * Maps raw orientation angles to the nearest quarter turn and reports only changes. A reading that
 * is more than 30 degrees from that quarter turn is ignored. lastDegrees holds the last value
 * reported, and enable clears it so the next accepted reading is always reported.
 */
package com.rd.dialog;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells how the device is held, as 0, 90, 180 or 270 degrees, each time that changes while
 * enabled. A reading counts only within 30 degrees of one of these, so a device held near 45
 * degrees does not flip back and forth.
 */
public class OrientationSensor extends OrientationEventListener {

    public interface OrientationListener {
        void onOrientationChanged(int degrees);
    }

    private static final int TOLERANCE = 30;

    private OrientationListener listener;
    /**
     * -1 is not one of the four reported values, so it means "nothing reported yet".
     */
    private int lastDegrees = -1;

    public OrientationSensor(Context context) {
        super(context);
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    /** Starts reading the sensor; the first position read is reported. */
    @Override
    public void enable() {
        lastDegrees = -1;
        super.enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Rounds to the nearest quarter turn: 350 gives (395/90)%4 = 0, which is 10 degrees away
        // and reported. 50 gives 90, which is 40 degrees away and ignored.
        int degrees = ((orientation + 45) / 90 % 4) * 90;
        // The distance is taken both ways around the circle, so 350 is 10 degrees from 0, not 350.
        int distance = Math.abs(orientation - degrees);
        if (Math.min(distance, 360 - distance) > TOLERANCE || degrees == lastDegrees) {
            return;
        }
        lastDegrees = degrees;
        // The listener is copied to a local first, so a setListener(null) on another thread cannot
        // null it between the check and the call.
        OrientationListener current = listener;
        if (current != null) {
            current.onOrientationChanged(degrees);
        }
    }
}
