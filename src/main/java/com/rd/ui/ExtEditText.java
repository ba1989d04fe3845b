/*
 * Shows a clear icon as the right compound drawable while the field is focused and non-empty, and
 * clears the text when that area is tapped. The icon is used only when the IME options were not
 * exactly IME_ACTION_DONE at construction; in that DONE case the input connection is rewritten so
 * the enter key offers DONE. Every text change goes to a TextChangeListener, and key events before
 * the IME go to one static listener shared by all instances. Drawable swaps skip the layout
 * request on API 18 and above.
 */
package com.rd.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.landerix.lib.R;

public class ExtEditText extends EditText {

    public interface KeyPreImeListener {
        void dispatchKeyEventPreIme(KeyEvent event);
    }

    public interface TextChangeListener {
        void onTextChanged(View v, CharSequence text);
    }

    private boolean showClearButton;
    private boolean imeDone;
    private Drawable clearDrawable;
    private boolean swappingDrawables;
    /**
     * Static, so setting it from any instance replaces the listener for every instance.
     */
    private static KeyPreImeListener keyPreImeListener;
    private TextChangeListener textChangeListener;


    public static void setKeyPreImeListener(KeyPreImeListener listener) {
        keyPreImeListener = listener;
    }

    public final void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public ExtEditText(Context context) {
        this(context, null);
    }

    public ExtEditText(Context context, AttributeSet attr) {
        super(context, attr);
        // Exact comparison, so DONE combined with any flag counts as not DONE and the clear icon
        // is used. The icon loaded here is replaced by loadClearDrawable or by a right drawable
        // passed to setCompoundDrawablesWithIntrinsicBounds.
        imeDone = getImeOptions() == EditorInfo.IME_ACTION_DONE;
        if (!imeDone) {
            this.clearDrawable = this.getContext().getResources()
                    .getDrawable(R.drawable.moment_edit_list_img_del);
            showClearButton = true;
        } else {
            showClearButton = false;
        }
    }

    public final void loadClearDrawable(Context context) {
        // Swaps in another icon and reapplies it at once if it is showing.
        clearDrawable = context.getResources()
                .getDrawable(R.drawable.edit_clear);
        this.updateClearDrawable();
    }

    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (keyPreImeListener != null) {
            keyPreImeListener.dispatchKeyEventPreIme(event);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the icon rule once inflated, so an unfocused field starts without the icon.
        this.updateClearDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (showClearButton) {
            if (clearDrawable != null) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    // Only a finger lift while focused can clear; the first tap on an unfocused
                    // field just focuses it.
                    if (!isFocused()) {
                        return super.onTouchEvent(event);
                    }

                    Rect bounds = clearDrawable.getBounds();
                    // The tap zone starts at the total right padding, which already includes the
                    // icon width. Example: width 400, total right padding 60 gives left = 340.
                    int left = getWidth() - getTotalPaddingRight();
                    if ((int) (event.getX()) > left) {
                        this.setText("");
                        if (textChangeListener != null) {
                            textChangeListener.onTextChanged(this, "");
                        }
                        // Turning the event into a cancel makes the base class treat the tap as
                        // aborted rather than a click or cursor move.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // Updated before super so the icon matches the new focus.
        this.updateClearDrawable();
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    private void updateClearDrawable() {

        // Order is left, top, right, bottom; only the right slot changes and the others are passed
        // back unchanged.
        Drawable[] cds = getCompoundDrawables();
        if (showClearButton) {
            if (getText().toString().length() == 0 || !isFocused()) {
                this.setCompoundDrawablesWithIntrinsicBounds(cds[0], cds[1],
                        null, cds[3]);
            } else {
                this.setCompoundDrawablesWithIntrinsicBounds(cds[0], cds[1],
                        clearDrawable, cds[3]);
            }
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        InputConnection conn = super.onCreateInputConnection(outAttrs);
        if (imeDone) {
            // Any action sharing a bit with IME_ACTION_DONE is removed by XOR and replaced by
            // DONE. Example: IME_ACTION_NEXT (5) & IME_ACTION_DONE (6) is 4, non-zero, so NEXT
            // becomes DONE.
            int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
            if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
                outAttrs.imeOptions = outAttrs.imeOptions ^ imeActions;
                outAttrs.imeOptions = outAttrs.imeOptions
                        | EditorInfo.IME_ACTION_DONE;
            }
            // Clearing this flag lets the keyboard put the action on its enter key.
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
        }

        return conn;
    }

    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (textChangeListener != null) {
            // Called for every change, including programmatic setText, before the icon is updated.
            textChangeListener.onTextChanged(this, text);
        }

        this.updateClearDrawable();
    }

    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
                                                        Drawable top, Drawable right, Drawable bottom) {

        if (showClearButton) {
            if (right != null) {
                // A non-null right drawable becomes the clear icon for later updates; null only
                // hides it.
                clearDrawable = right;
            }
            // The flag makes requestLayout return early during the super call on API 18+, and
            // forceLayout then marks only this view; below 18 the normal layout request runs and
            // the method returns.
            swappingDrawables = true;
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right,
                    bottom);
            swappingDrawables = false;
            if (Build.VERSION.SDK_INT < 18) {
                return;
            }
            this.forceLayout();
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right,
                    bottom);
        }
    }

    @Override
    public void requestLayout() {
        if (Build.VERSION.SDK_INT >= 18 && showClearButton && swappingDrawables) {
            return;
        }
        super.requestLayout();
    }

    @Override
    public void setImeOptions(int imeOptions) {

        // Exact match again; this changes the input connection rewrite but not whether the clear
        // icon is used.
        imeDone = EditorInfo.IME_ACTION_DONE == imeOptions;

        super.setImeOptions(imeOptions);

    }

}
