/*
 * Adds nothing to MotionEventHelper; its private constructor keeps it from being created.
 */
package com.landerix.kx.ui.support;

/**
 * The name some views use for MotionEventHelper.
 */
public final class PointerUtils extends MotionEventHelper {

    private PointerUtils() {
    }
}
