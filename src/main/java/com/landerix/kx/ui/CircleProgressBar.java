/*
 * Draws one of two drawables read from styled attributes and switches between them with
 * setIndeterminate. In determinate mode onDraw first paints the drawable through disabledFilter.
 * It then paints it again, unfiltered, into an offscreen bitmap, clears from that bitmap a pie
 * wedge of sweepAngle degrees ending at the top, and lays the bitmap over the filtered copy. In
 * indeterminate mode an Animatable drawable is started directly, and any other drawable has its
 * level driven by a looping alpha animation with reposted redraws. Visibility changes and window
 * attach and detach start or stop that animation, and onSizeChanged fits both drawables to the
 * padded content area.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.landerix.kx.R;

public class CircleProgressBar
        extends View {
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Makes postInvalidate do nothing while the attributes are applied, until initializing
            // is cleared below.
            initializing = true;
            TypedArray a =
                    context.obtainStyledAttributes(
                            attrs,
                            R.styleable.CircleProgressBar);

            mDeterminateDrawable = a.getDrawable(0);
            if (mDeterminateDrawable != null) {
                Drawable d = mDeterminateDrawable;
                if (d != null) {
                    d.setCallback(this);
                    requestLayout();
                }
                mDeterminateDrawable = d;
                if (!mIndeterminate) {
                    mCurrentDrawable = d;
                    postInvalidate();
                }
            }
            mIndeterminateDrawable = a.getDrawable(1);
            if (mIndeterminateDrawable != null) {
                if ((mIndeterminateDrawable instanceof BitmapDrawable)) {
                    // A bitmap drawable is replaced by a CircleBitmapDrawable built from its
                    // bitmap before the callback is set.
                    mIndeterminateDrawable = new CircleBitmapDrawable(CircleBitmapDrawable.toBitmap(mIndeterminateDrawable), getResources());
                }
                Drawable d = mIndeterminateDrawable;
                if (d != null) {
                    d.setCallback(this);
                }
                mIndeterminateDrawable = d;
                if (mIndeterminate) {
                    mCurrentDrawable = mIndeterminateDrawable;
                    postInvalidate();
                }
            }
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(0);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            boolean indeterminate = a.getBoolean(2, false);
            // With the default false and no mode change, setIndeterminate still runs because no
            // buffer exists yet, so this call is what builds the offscreen bitmap for a
            // determinate drawable.
            setIndeterminate(indeterminate);
            initializing = false;

            a.recycle();
        }
    }

    private RectF bounds;
    private Canvas bufferCanvas;
    private Bitmap buffer;
    private boolean initializing;
    private AlphaAnimation alphaAnimation;
    private Transformation transformation;
    private Interpolator interpolator;
    private boolean updatingLevel;
    private long lastInvalidateTime;
    private int sweepAngle = -1;
    private Paint paint;
    private boolean startPending;
    private Drawable mCurrentDrawable;
    private Drawable mDeterminateDrawable;
    private Drawable mIndeterminateDrawable;
    private boolean mIndeterminate;
    private int progress = defaultProgress;
    private static int defaultProgress = 100;
    static final ColorFilter disabledFilter =
            new LightingColorFilter(-12303292, 65793);

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable d = mCurrentDrawable;
        if (d != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (!mIndeterminate) {
                d.setColorFilter(disabledFilter);
                d.draw(canvas);
                d.clearColorFilter();
                // Clears the previous frame, since the same bitmap is reused on every draw.
                this.buffer.eraseColor(0);
                d.draw(this.bufferCanvas);
                // Angles run clockwise from 3 o'clock, so the cleared wedge ends at 12 o'clock;
                // e.g. sweepAngle 90 clears from 180 to 270, the upper-left quarter, and the
                // filtered copy shows through there.
                this.bufferCanvas.drawArc(this.bounds, 270 - this.sweepAngle, this.sweepAngle, true, this.paint);
                canvas.drawBitmap(this.buffer, 0.0F, 0.0F, null);
            } else {
                long time = getDrawingTime();
                if (this.alphaAnimation != null) {
                    this.alphaAnimation.getTransformation(time, this.transformation);
                    float scale = this.transformation.getAlpha();
                    try {
                        this.updatingLevel = true;
                        // The alpha, 0 to 1, becomes a level from 0 to 10000, e.g. alpha 0.25
                        // gives 2500; updatingLevel makes invalidateDrawable ignore any
                        // invalidation setLevel raises.
                        d.setLevel((int) (10000.0F * scale));
                    } finally {
                        this.updatingLevel = false;
                    }
                    // Posts at most one delayed redraw per 200 ms, and these reposts are what keep
                    // onDraw, and so the level animation, running.
                    if (SystemClock.uptimeMillis() - this.lastInvalidateTime >= 200L) {
                        this.lastInvalidateTime = SystemClock.uptimeMillis();
                        postInvalidateDelayed(200L);
                    }
                }
                d.draw(canvas);
            }
            canvas.restore();
            // startAnimation only marks an Animatable drawable as pending; it is started here,
            // after the drawable has been drawn.
            if ((this.startPending) && ((d instanceof Animatable))) {
                ((Animatable) d).start();
                this.startPending = false;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = this.mCurrentDrawable;
        if (d != null) {
            int dw = 0;
            int dh = 0;
            if (d != null) {
                // Each side is at least 50 px before padding, e.g. an intrinsic 40x80 drawable
                // with 10 px padding on every side asks for 70x100, then resolveSize applies the
                // measure specs.
                dw = Math.max(50, d.getIntrinsicWidth());
                dh = Math.max(50, d.getIntrinsicHeight());
            }
            dw += getPaddingLeft() + getPaddingRight();
            dh += getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private synchronized void setIndeterminate(boolean indeterminate) {
        // Also runs for an unchanged false when the determinate buffer has not been built yet,
        // which is the case the constructor relies on.
        if (indeterminate != this.mIndeterminate
                || (!indeterminate && this.buffer == null && this.mDeterminateDrawable != null)) {
            this.mIndeterminate = indeterminate;
            if (this.mIndeterminate) {
                this.mCurrentDrawable = this.mIndeterminateDrawable;
                startAnimation();
            } else {
                this.mCurrentDrawable = this.mDeterminateDrawable;
                Drawable d = this.mCurrentDrawable;
                if (this.buffer != null) {
                    this.buffer.recycle();
                    this.buffer = null;
                }
                // The buffer, and the arc bounds taken from it, use the drawable's intrinsic size
                // rather than the view size; createBitmap rejects a width or height of zero or
                // less, so the drawable must report a positive intrinsic size.
                this.buffer = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                this.bufferCanvas = new Canvas(this.buffer);
                this.bounds = new RectF(0.0F, 0.0F, buffer.getWidth(), buffer.getHeight());
                stopAnimation();
            }

        }
    }

    @Override
    public void setVisibility(int v) {
        if (getVisibility() != v) {
            super.setVisibility(v);
            if (this.mIndeterminate) {
                // 8 and 4 are GONE and INVISIBLE; any other value, meaning VISIBLE, restarts the
                // animation.
                if ((v == 8) || (v == 4)) {
                    stopAnimation();
                } else {
                    startAnimation();
                }

            }
        }
    }

    @Override
    public void postInvalidate() {
        // Skipped while the constructor runs, so setting the drawables there does not queue
        // redraws.
        if (!this.initializing) {
            super.postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.mIndeterminate) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mIndeterminate) {
            stopAnimation();
        }
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // Ignored while onDraw sets the level. For this view's own drawables only their bounds are
        // invalidated, offset by scroll and padding to match the translate in onDraw.
        if (!this.updatingLevel) {
            if (verifyDrawable(dr)) {
                Rect dirty = dr.getBounds();
                int scrollX = getScrollX() + getPaddingLeft();
                int scrollY = getScrollY() + getPaddingTop();
                invalidate(dirty.left + scrollX, dirty.top + scrollY, dirty.right + scrollX, dirty.bottom + scrollY);
            } else {
                super.invalidateDrawable(dr);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        if ((this.mDeterminateDrawable != null) && (this.mDeterminateDrawable.isStateful())) {
            this.mDeterminateDrawable.setState(state);
        }
        if ((this.mIndeterminateDrawable != null) && (this.mIndeterminateDrawable.isStateful())) {
            this.mIndeterminateDrawable.setState(state);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return (who == this.mDeterminateDrawable) || (who == this.mIndeterminateDrawable) || (super.verifyDrawable(who));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // right and bottom are the content width and height, since onDraw translates by the left
        // and top padding before drawing.
        int right = w - getPaddingRight() - getPaddingLeft();
        int bottom = h - getPaddingBottom() - getPaddingTop();
        if (this.mIndeterminateDrawable != null) {
            this.mIndeterminateDrawable.setBounds(0, 0, right, bottom);
        }
        if (this.mDeterminateDrawable != null) {
            this.mDeterminateDrawable.setBounds(0, 0, right, bottom);
        }
    }

    private void startAnimation() {
        // 0 is VISIBLE; nothing starts while the view is hidden, and setVisibility restarts the
        // animation when the view is shown again.
        if (getVisibility() == 0) {
            if ((this.mIndeterminateDrawable instanceof Animatable)) {
                this.startPending = true;
                invalidate();
            } else {
                if (this.interpolator == null) {
                    this.interpolator = new LinearInterpolator();
                }

                if (this.transformation != null) {
                    this.transformation.clear();
                }

                if (this.alphaAnimation != null) {
                    this.alphaAnimation.reset();
                    this.alphaAnimation = null;
                }
                this.transformation = new Transformation();
                // Fades from 0 to 1 over 4 seconds, restarting (mode 1) forever (count -1); a
                // start time of -1 makes the first getTransformation call fix the start.
                this.alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                this.alphaAnimation.setRepeatMode(1);
                this.alphaAnimation.setRepeatCount(-1);
                this.alphaAnimation.setDuration(4000L);
                this.alphaAnimation.setInterpolator(this.interpolator);
                this.alphaAnimation.setStartTime(-1L);
                postInvalidate();
            }
        }
    }

    private void stopAnimation() {
        // With no animation, onDraw stops updating the level and stops reposting redraws.
        this.alphaAnimation = null;
        this.transformation = null;
        if ((this.mIndeterminateDrawable instanceof Animatable)) {
            ((Animatable) this.mIndeterminateDrawable).stop();
            this.startPending = false;
        }
    }
}
