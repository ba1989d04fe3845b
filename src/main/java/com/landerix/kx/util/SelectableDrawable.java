/*
 * Drawables implement this to receive the pressed state of the view that shows them.
 */
package com.landerix.kx.util;

/**
 * A drawable that draws itself differently while its view marks it pressed. RotateImageView
 * marks the drawable it shows and unmarks the one it replaces, also inside layer drawables.
 */
public interface SelectableDrawable {

    void setPressed(boolean pressed);
}
