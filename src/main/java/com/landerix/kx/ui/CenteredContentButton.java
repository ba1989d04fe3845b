/*
 * A RelativeLayout button that inflates a left icon, a label and a right icon and configures them
 * from seven styled attributes read by position. Clicks are debounced against the last accepted
 * click, and on platforms below API 16 the pressed state is pushed down to the children.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landerix.kx.R;

public class CenteredContentButton extends RelativeLayout {

    /**
     * Milliseconds; nothing shown changes it.
     */
    private int  debounceInterval = 2000;
    private long lastClickTime;

    public CenteredContentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CenteredContentButton(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }


    @Override
    public boolean performClick() {
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastClickTime;
        // Rejected clicks leave lastClickTime alone, so the window runs from the last accepted
        // click: accepted at 10000, rejected at 11500 (interval 1500), accepted at 12100 (interval
        // 2100). A zero or negative interval, as after a clock change, is let through.
        if (0 < interval && interval < debounceInterval) {
            return false;
        } else {
            lastClickTime = currentTime;
            return super.performClick();
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // propagate pressed state to children on older platforms
        if (Build.VERSION.SDK_INT < 16) {
            dispatchSetPressed(isPressed());
        }
    }

    private ImageView leftIcon;

    private ImageView rightIcon;

    private TextView label;

    private void applyAttributes(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the children directly, so the findViewById calls
        // below resolve against this button.
        inflater.inflate(R.layout.center_content_button_layout, this);
        leftIcon = (ImageView) findViewById(R.id.btnIconLeft);
        rightIcon = (ImageView) findViewById(R.id.btnIconRight);
        label = (TextView) findViewById(R.id.btnText);
        // Without attributes the icons and label keep whatever the inflated layout defines.
        if (null != attrs) {
            // Indices 0 to 6 are positions within the attrIdsB styleable array.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.attrIdsB);
            int backgroundId = typedArray.getResourceId(0, 0);
            int leftIconId = typedArray.getResourceId(1, 0);
            int rightIconId = typedArray.getResourceId(2, 0);
            String labelText = typedArray.getString(3);
            int labelAppearance = typedArray.getResourceId(4, 0);
            // The size attribute is read as a resource id and turned into pixels below.
            int labelSize = typedArray.getResourceId(5, 0);
            if (labelSize > 0) {
                try {
                    labelSize = context.getResources().getDimensionPixelSize(
                            labelSize);
                } catch (Resources.NotFoundException e) {
                    // keep the raw value
                }
            }
            int colorId = typedArray.getResourceId(6, 0);
            ColorStateList colors = null;
            if (colorId > 0) {
                try {
                    colors = context.getResources().getColorStateList(colorId);
                } catch (Resources.NotFoundException e) {
                    colors = null;
                }
            }

            // All values are already copied into locals, so the array can be recycled before they
            // are applied.
            typedArray.recycle();

            // A resource id of 0 means the attribute is absent; an icon without an id is hidden
            // with GONE so it takes no space.
            if (backgroundId > 0) {
                this.setBackgroundResource(backgroundId);
            }
            if (leftIconId > 0) {
                leftIcon.setImageResource(leftIconId);
                leftIcon.setVisibility(View.VISIBLE);
            } else {
                leftIcon.setVisibility(View.GONE);
            }
            if (rightIconId > 0) {
                rightIcon.setImageResource(rightIconId);
                rightIcon.setVisibility(View.VISIBLE);
            } else {
                rightIcon.setVisibility(View.GONE);
            }

            label.setText(labelText);
            // The label is always shown, even when no text attribute was given.
            label.setVisibility(View.VISIBLE);

            // Text appearance is applied first so the explicit size and colour set below override
            // it.
            if (labelAppearance > 0) {
                label.setTextAppearance(getContext(), labelAppearance);
            }
            if (labelSize > 0) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            }
            if (colors != null) {
                label.setTextColor(colors);
            } else if (colorId != 0) {
                label.setTextColor(colorId);
            }
        }

    }
}
