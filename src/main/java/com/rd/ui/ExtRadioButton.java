/*
 * Inflates its layout into itself and shows a title and a badge count read from XML attributes.
 * Selected and normal states are shown only by switching backgrounds through the two setters,
 * starting with the normal one.
 */
package com.rd.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landerix.lib.R;

public class ExtRadioButton extends LinearLayout {
    private View rootView;
    private TextView titleView;
    private TextView badgeView;

    public ExtRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this as root the layout is attached and inflate returns this view, so backgrounds
        // set on rootView land on the control itself.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.ext_radio_button, this);

        this.badgeView = (TextView) rootView.findViewById(R.id.badge_text);
        this.titleView = (TextView) rootView.findViewById(R.id.title_text);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ExtRadioButton);
        // badgeCount defaults to 0, which is shown as the text "0".
        setBadgeCount(arr.getInteger(R.styleable.ExtRadioButton_badgeCount, 0));
        titleView.setText(arr.getString(R.styleable.ExtRadioButton_title));
        setNormalBackground();
        arr.recycle();
    }

    public final void setSelectedBackground() {
        rootView.setBackgroundResource(R.drawable.local_menu_radiobutton_p);
    }

    public final void setNormalBackground() {
        rootView.setBackgroundResource(R.color.radio_button_normal);
    }

    public final void setBadgeCount(int count) {
        this.badgeView.setText(count + "");
        // Asks for a new layout, since the badge text width can change with the number of digits.
        this.badgeView.requestLayout();
    }

}
