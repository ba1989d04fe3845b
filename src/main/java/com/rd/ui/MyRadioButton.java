package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These fields have no initializers, so values stored while super() runs are kept; until
     * setShadowLayer runs, radius, offsets and color are zero.
     */
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // Remember the shadow so the unchecked state can restore its color
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = color;
        super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    @Override
    public void refreshDrawableState() {
        // Checked buttons get a white shadow, others the stored color
        if (isChecked()) {
            // This calls super rather than this, so the stored color survives and returns when
            // unchecked.
            super.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0xffffffff);
        } else {
            super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        super.refreshDrawableState();
    };

}
