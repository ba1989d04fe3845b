/*
 * Turns raw MotionEvents into pan, fling and pinch-scale callbacks on the GestureListener held in
 * the shared listener field. The handlers are layered by inheritance. The scale handler feeds each
 * event to a ScaleGestureDetector and then to the multi-touch handler. That handler works out the
 * index of the tracked pointer and passes the event to the pan handler. The pan handler reads
 * coordinates through the overridable getEventX and getEventY, so the subclass supplies the
 * tracked pointer's coordinates instead of the first pointer's.
 */
package com.landerix.kx.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

abstract class TouchHandler {
    /**
     * Receives every callback from every handler; it is not set here, so it must be assigned
     * before events arrive.
     */
    GestureListener listener;

    public TouchHandler() {
    }

    public abstract boolean onTouchEvent(MotionEvent motionevent);

    static class PanTouchHandler extends TouchHandler {
        /**
         * Position of the down event or of the last event that produced a pan; move deltas are
         * measured from here.
         */
        float lastX;
        float lastY;
        final float minFlingVelocity;
        final float touchSlop;
        private boolean dragging;
        private VelocityTracker velocityTracker;

        public PanTouchHandler(Context context) {

            ViewConfiguration viewconfiguration = ViewConfiguration.get(context);
            // Both thresholds come from ViewConfiguration scaled to the screen density, in pixels
            // per second and pixels.
            minFlingVelocity = viewconfiguration.getScaledMinimumFlingVelocity();
            touchSlop = viewconfiguration.getScaledTouchSlop();
        }

        float getEventX(MotionEvent motionevent) {
            return motionevent.getX();
        }

        float getEventY(MotionEvent motionevent) {
            return motionevent.getY();
        }

        /**
         * Always returns true so the view keeps receiving the rest of the gesture. The action
         * codes are the MotionEvent ones: 0 down, 1 up, 2 move, 3 cancel.
         */
        public boolean onTouchEvent(MotionEvent motionevent) {
            boolean flag1 = true;
            switch (motionevent.getAction()) {
                case 0: // '\0'
                    // A fresh tracker is obtained for each gesture and recycled on up or cancel.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionevent);
                    lastX = getEventX(motionevent);
                    lastY = getEventY(motionevent);
                    dragging = false;
                    break;
                case 1: // '\001'
                    // Velocity is only measured if the gesture became a drag, so a tap never
                    // flings.
                    if (dragging && velocityTracker != null) {
                        lastX = getEventX(motionevent);
                        lastY = getEventY(motionevent);
                        velocityTracker.addMovement(motionevent);
                        // Units of 1000 give velocities in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        float xVelocity = velocityTracker.getXVelocity();
                        float yVelocity = velocityTracker.getYVelocity();
                        // Flings when either axis alone reaches the minimum. For example, vx=-50
                        // and vy=900 with a minimum of 100 passes on vy. Both velocities are
                        // negated before being handed on.
                        if (Math.max(Math.abs(xVelocity), Math.abs(yVelocity)) >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -xVelocity, -yVelocity);
                        }
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                // Cancel releases the tracker without a fling.
                case 3: // '\003'
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case 2: // '\002'
                    float x = getEventX(motionevent);
                    float y = getEventY(motionevent);
                    float dx = x - lastX;
                    float dy = y - lastY;
                    // Until the slop is passed, lastX and lastY stay at the down point, so
                    // distance is measured from where the finger landed. With a slop of 16, an
                    // offset of (10,12) gives 15.6 and no pan; (12,13) gives 17.7 and a first pan
                    // of the full (12,13).
                    if (!dragging) {
                        dragging = FloatMath.sqrt(dx * dx + dy * dy) >= touchSlop ? flag1 : false;
                    }
                    if (dragging) {
                        listener.onPan(dx, dy);
                        // The reference only moves while dragging, so each later pan is the delta
                        // since the previous move.
                        lastX = x;
                        lastY = y;
                        // The null check covers moves that arrive with no tracker, such as after a
                        // cancel.
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(motionevent);
                        }
                    }
                    break;
            }
            return true;
        }

    }

    @TargetApi(5)
    static class MultiTouchHandler extends PanTouchHandler {

        /**
         * Index of the tracked pointer within the current event, recomputed on every event before
         * the pan logic reads coordinates.
         */
        private int activePointerIndex;
        /**
         * Id of the tracked pointer, or -1 between gestures.
         */
        private int activePointerId;

        float getEventX(MotionEvent motionevent) {
            float f;
            try {
                f = motionevent.getX(activePointerIndex);
            } catch (Exception e) {
                f = motionevent.getX();
            }
            return f;
        }

        float getEventY(MotionEvent motionevent) {
            float f;
            try {
                f = motionevent.getY(activePointerIndex);
            } catch (Exception e) {
                f = motionevent.getY();
            }
            return f;
        }

        public boolean onTouchEvent(MotionEvent motionevent) {
            int newIndex = 0;
            // The low byte is the action without the pointer index, so 6 means a secondary pointer
            // going up.
            switch (motionevent.getAction() & 0xff) {
                default:
                    break;
                case 0: // '\0'
                    activePointerId = motionevent.getPointerId(0);
                    break;
                case 1: // '\001'
                case 3: // '\003'
                    activePointerId = -1;
                    break;
                case 6: // '\006'
                    // Bits 8 to 15 carry the index of the pointer going up.
                    int liftedIndex = (motionevent.getAction() & 0xff00) >> 8;
                    if (motionevent.getPointerId(liftedIndex) == activePointerId) {
                        // When the tracked pointer lifts, tracking moves to index 0, or to index 1
                        // if index 0 is the one lifting. lastX and lastY jump to that pointer, so
                        // the next move does not pan by the distance between the fingers.
                        if (liftedIndex == 0) {
                            newIndex = 1;
                        }
                        activePointerId = motionevent.getPointerId(newIndex);
                        lastX = motionevent.getX(newIndex);
                        lastY = motionevent.getY(newIndex);
                    }
                    break;
            }
            // When no pointer is tracked, the index of pointer id 0 is looked up instead.
            activePointerIndex = motionevent.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
            return super.onTouchEvent(motionevent);
        }

        public MultiTouchHandler(Context context) {
            super(context);
            activePointerId = -1;
            activePointerIndex = 0;
        }
    }


    @TargetApi(8)
    static final class ScaleTouchHandler extends MultiTouchHandler {

        private final ScaleGestureDetector scaleDetector;
        /**
         * Forwards each scale step with its focus point. Returning true from onScale makes the
         * detector measure the next factor from this event, so the factors are incremental.
         */
        private final android.view.ScaleGestureDetector.OnScaleGestureListener scaleListener = new android.view.ScaleGestureDetector.OnScaleGestureListener() {

            public final boolean onScale(ScaleGestureDetector scalegesturedetector) {
                listener.onScale2(scalegesturedetector.getScaleFactor(),
                        scalegesturedetector.getFocusX(),
                        scalegesturedetector.getFocusY());
                return true;
            }

            // Returning true lets the detector go on to report the gesture.
            public final boolean onScaleBegin(ScaleGestureDetector scalegesturedetector) {
                return true;
            }

            public final void onScaleEnd(ScaleGestureDetector scalegesturedetector) {
            }
        };

        public final boolean onTouchEvent(MotionEvent motionevent) {
            // The detector sees each event first, but pan handling still runs afterwards, so a
            // pinch also pans by the tracked pointer's movement.
            scaleDetector.onTouchEvent(motionevent);
            return super.onTouchEvent(motionevent);
        }

        public ScaleTouchHandler(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }
    }

    public static interface GestureListener {

        /**
         * vx and vy arrive negated relative to the finger's velocity, in pixels per second.
         */
        public abstract void onFling(float x, float y, float vx, float vy);

        public abstract void onScale2(float factor, float x, float y);

        public abstract void onPan(float dX, float dY);
    }

}
