/*
 * Creates one platform accessibility delegate per holder and hands it out typed as Object.
 */
package com.landerix.kx.ui.support;

import android.view.View;

/**
 * Holds the platform accessibility delegate that ViewCompatHelper.setAccessibilityDelegate puts
 * on a view.
 */
public class DatabaseHelper {

    private final View.AccessibilityDelegate delegate = new View.AccessibilityDelegate();

    public Object getDelegate() {
        return delegate;
    }
}
