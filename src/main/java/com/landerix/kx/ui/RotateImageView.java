/*
 * An image view that draws its drawable rotated about the centre of its content, turning at a
 * fixed rate from startAngle toward targetAngle. Under FIT_CENTER it also scales the drawable to
 * cover or to fit the view. onDraw derives currentAngle from the elapsed animation time and keeps
 * invalidating until animationEnd, then snaps to the target. setImageDrawable marks the new
 * drawable pressed and the old one unpressed through SelectableDrawable, and it walks
 * LayerDrawable layers recursively.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.landerix.kx.util.SelectableDrawable;

public class RotateImageView extends TwoStateImageView
{
    /**
     * Degrees per second. It is static, so every instance shares it.
     */
    private static int rotationSpeed = 270;
    private int currentAngle = 0;
    private int startAngle = 0;
    private int targetAngle = 0;
    /**
     * When true the angle grows over time. When false it shrinks.
     */
    private boolean reverse = false;
    private boolean animated = true;
    private long animationStart = 0L;
    private long animationEnd = 0L;
    /**
     * True picks the larger scale factor so the drawable covers the view. False picks the smaller
     * one so it fits inside.
     */
    private boolean fillViewport = true;

    public RotateImageView(Context context)
    {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void onDetachedFromWindow()
    {
        // Clearing the drawable here sends the old drawable through applyToDrawable(..., false),
        // so it is not left pressed after detach.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    public void setImageDrawable(Drawable drawable)
    {
        // The previous drawable is read before super replaces it. The new one is marked first and
        // the old one cleared second, so passing the same drawable again leaves it unpressed.
        Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        applyToDrawable(drawable, true);
        applyToDrawable(previous, false);
    }

    /**
     * Recurses into every layer, so nested LayerDrawables are covered too. Null and other drawable
     * types are left alone.
     */
    private static void applyToDrawable(Drawable drawable, boolean state)
    {
        if (drawable instanceof SelectableDrawable)
        {
            ((SelectableDrawable)drawable).setPressed(state);
        }
        else if (drawable != null && (drawable instanceof LayerDrawable))
        {
            LayerDrawable layerDrawable = (LayerDrawable)drawable;
            int count = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < count; i++)
            {
                applyToDrawable(layerDrawable.getDrawable(i), state);
            }
        }
    }

    protected void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();
        if (drawable != null)
        {
        	Rect rect = drawable.getBounds();
            int drawableWidth = rect.right - rect.left;
            int drawableHeight = rect.bottom - rect.top;
            // A drawable with empty bounds is not drawn, which also keeps the scale ratios below
            // from dividing by zero.
            if (drawableWidth == 0 || drawableHeight == 0)
            {
                return;
            }
            if (currentAngle != targetAngle)
            {
                long now = AnimationUtils.currentAnimationTimeMillis();
                if (now < animationEnd)
                {
                    int elapsed = (int)(now - animationStart);
                    int start = startAngle;
                    // For example, 500 ms elapsed at 270 degrees per second gives 500*270/1000 =
                    // 135 degrees from startAngle.
                    int delta = elapsed * rotationSpeed / 1000;
                    int angle;
                    if (reverse)
                    {
                        angle = delta;
                    }
                    else
                    {
                        angle = -delta;
                    }
                    angle = angle + start;
                    currentAngle = angle;
                    // Java's % keeps the sign of the dividend, so a negative angle needs 360
                    // added. For example, -90 % 360 = -90, which becomes 270.
                    if (angle >= 0)
                    {
                        angle = currentAngle % 360;
                    }
                    else
                    {
                        angle = currentAngle % 360 + 360;
                    }
                    currentAngle = angle;
                    // Each frame schedules the next one, so the animation keeps running until
                    // animationEnd has passed.
                    invalidate();
                }
                else
                {
                    // Once the time is up the angle is set exactly to the target, so integer steps
                    // leave no leftover offset.
                    currentAngle = targetAngle;
                }
            }
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int width = getWidth() - paddingLeft - getPaddingRight();
            int height = getHeight() - paddingTop - getPaddingBottom();
            int saveCount = canvas.getSaveCount();
            if (getScaleType() == ImageView.ScaleType.FIT_CENTER)
            {
                float scale;
                if (fillViewport)
                {
                    // For example, a 200x100 content area with a 100x100 drawable gives max(2,1)=2
                    // to cover, against min(2,1)=1 to fit.
                    scale = Math.max((float)width / (float)drawableWidth, (float)height / (float)drawableHeight);
                }
                else
                {
                    scale = Math.min((float)width / (float)drawableWidth, (float)height / (float)drawableHeight);
                }
                canvas.scale(scale, scale, width / 2.0F, height / 2.0F);
            }
            // Moves the origin to the centre of the content area, rotates by the negated angle,
            // then shifts back by half the drawable size so the drawable's centre sits on the
            // pivot.
            canvas.translate(width / 2 + paddingLeft, height / 2 + paddingTop);
            canvas.rotate(-currentAngle);
            canvas.translate(-drawableWidth / 2, -drawableHeight / 2);
            try
            {
            	// Any exception thrown while drawing is dropped, so the canvas count is still
            	// restored below.
            	drawable.draw(canvas);
            }
            catch (Exception exception)
            {
            }
            canvas.restoreToCount(saveCount);
        }
    }
}
