package com.landerix.kx.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MyRadioButton extends RadioButton {

	// No initializers: the super constructor may call setShadowLayer before field initializers run.
	private float shadowRadius;
	private float shadowDx;
	private float shadowDy;
	private int shadowColor;

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
	@Override
	public void setShadowLayer(float radius, float dx, float dy, int color) {
        // Stored so refreshDrawableState can change only the color when checked and later restore
        // the caller's shadow.
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }
    
	// A checked button gets a white shadow; otherwise the last color set is restored.
	@Override
    public void refreshDrawableState() {
        if (isChecked()) {
            // Calls super directly so the white color never overwrites the stored caller color.
            super.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.WHITE);
        }
        else {
            super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        super.refreshDrawableState();
    }

}
