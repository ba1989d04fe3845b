/*
 * Draws one of two drawables as a progress indicator, chosen by the indeterminate flag. In
 * determinate mode onDraw first paints the drawable darkened through tintFilter. It then paints a
 * full-brightness copy into an off-screen bitmap, clears a pie wedge for the remaining progress
 * and lays the bitmap on top, so the bright part grows clockwise from twelve o'clock as
 * setProgress advances. In indeterminate mode a repeating AlphaAnimation drives the drawable's
 * level on each frame, or an Animatable drawable is started after the next draw. Visibility
 * changes and window attach and detach start and stop that animation.
 */
package com.rd.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.landerix.lib.R;

/**
 * 进度条 样式设置方法
 * 1.通过代码设置背景图片和前台图片，参照 {@linkplain #setIndeterminateDrawable(Drawable)} 方法
 * 2.在xml中直接设置背景图片和前台图片
 */
public class CircleProgressBar extends View {

    /**
     * 最大值
     */
    private static int DEFAULT_MAX = 100;


    /**
     * 当前进度对应的扇形角度
     */
    private int sweepAngle = -1;

    /**
     * 进度条的最大值
     */
    private int max = DEFAULT_MAX;

    /**
     * 记录当前进度
     */
    private int progress;

    /**
     * Off-screen copy of the determinate drawable at the size of its bounds. onDraw creates or
     * resizes it when needed.
     */
    private Bitmap buffer;

    /**
     * Paint with the CLEAR transfer mode, built in the constructor; the arc drawn with it erases
     * pixels from the buffer instead of painting them.
     */
    private Paint paint;

    /**
     * 圆弧的区域大小
     */
    private RectF arcBounds;

    /**
     * Canvas over buffer; it is recreated together with buffer and arcBounds whenever the bitmap
     * size changes.
     */
    private Canvas bufferCanvas;

    /**
     * 变形渐变动画
     */
    private Transformation transformation;

    /**
     * 渐变动画
     */
    private AlphaAnimation animation;

    /**
     * 渐变插值器
     */
    private Interpolator interpolator;

    /**
     * 是否模糊不清
     */
    private boolean indeterminate;

    /**
     * 不确定模式下使用的图片
     */
    private Drawable indeterminateDrawable;

    /**
     * Drawable shown in determinate mode; the constructor takes it from the layout attribute and
     * registers this view as its callback.
     */
    private Drawable determinateDrawable;

    /**
     * 上次刷新的时间
     */
    private long lastInvalidateTime;

    /**
     * Set by startAnimation for an Animatable drawable; onDraw starts the drawable after the next
     * frame and clears the flag, and stopAnimation clears it too.
     */
    private boolean startAnimationPending;

    /**
     * True only while the constructor runs, so the postInvalidate calls made during setup are
     * swallowed by the override below.
     */
    private boolean suppressInvalidate;

    /**
     * Drawable used by onDraw and onMeasure: either of the two drawables or null, switched by
     * setIndeterminate and the drawable setters.
     */
    private Drawable currentDrawable;

    /**
     * Set while onDraw changes the drawable's level, so an invalidateDrawable callback triggered
     * by setLevel does not schedule another redraw from inside the draw.
     */
    private boolean invalidating;

    /**
     * Multiplies each colour channel by 0x44 out of 0xFF and adds 1, darkening the drawable for
     * the background pass that shows the unfinished part.
     */
    static final ColorFilter tintFilter =
            new LightingColorFilter(0xFF444444, 0x00010101);


    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // All setup happens only when attributes are given; a bar created with null attributes
        // gets its drawables and mode from the setters.
        if (attrs != null) {
            suppressInvalidate = true;
            final TypedArray a = context
                    .obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

            determinateDrawable = a.getDrawable(R.styleable.CircleProgressBar_determinateDrawable);
            if (determinateDrawable != null) {
                Drawable drawable = determinateDrawable;
                if (drawable != null) {
                    // Registering as callback lets invalidateDrawable and the drawable's own
                    // animation reach this view.
                    drawable.setCallback(this);
                    requestLayout();
                }

                determinateDrawable = drawable;
                // indeterminate is still false here, so the determinate drawable becomes the
                // current one.
                if (!indeterminate) {
                    currentDrawable = drawable;
                    postInvalidate();
                }
            }

            if ((indeterminateDrawable = a.getDrawable(R.styleable.CircleProgressBar_indeterminateDrawable)) != null) {
                if (indeterminateDrawable instanceof BitmapDrawable) {
                    indeterminateDrawable = new SpinnerDrawable(SpinnerDrawable
                            .createState(indeterminateDrawable), getResources());
                }
                // With indeterminate still false this only stores and registers the drawable; it
                // becomes current when setIndeterminate(true) runs.
                setIndeterminateDrawable(indeterminateDrawable);
            }


            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // The flag starts false, so passing false changes nothing; true swaps in the
            // indeterminate drawable and starts the animation.
            setIndeterminate(a.getBoolean(R.styleable.CircleProgressBar_indeterminate, false));
            suppressInvalidate = false;
            a.recycle();
        }
    }

    /**
     * Defines the drawable used in indeterminate mode.
     *
     * @param d the new drawable
     * @see #setIndeterminate(boolean)
     */
    public final void setIndeterminateDrawable(Drawable d) {
        if (d != null) {
            d.setCallback(this);
        }
        indeterminateDrawable = d;
        if (indeterminate) {
            currentDrawable = d;
            postInvalidate();
        }
    }


    /**
     * Synchronized on the view like setMax, setProgress and setIndeterminate, so a draw never runs
     * while one of them is changing the fields.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = currentDrawable;

        if (drawable != null) {
            canvas.save();

            // onSizeChanged places drawable bounds at (0, 0), so translating by the padding puts
            // them inside the padded area.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (!indeterminate) {
                // The filter is cleared right after the dark pass so the bright copy drawn into
                // the buffer is untinted.
                drawable.setColorFilter(tintFilter);
                drawable.draw(canvas);
                drawable.clearColorFilter();

                // 以上就是绘制背景图片的
                if (prepareBuffer(drawable.getBounds())) {
                    buffer.eraseColor(Color.TRANSPARENT);
                    drawable.draw(bufferCanvas);
                    // 此代码主要时当前进度画圆弧(画一个扇形)
                    bufferCanvas.drawArc(arcBounds, 270 - sweepAngle, sweepAngle, true, paint);
                    canvas.drawBitmap(buffer, 0, 0, null);
                }

            } else {
                long time = getDrawingTime();
                if (animation != null) {
                    // Alpha runs from 0 to 1 over 4000 ms and restarts; scaling it by 10000 maps
                    // it onto the Drawable level range. Example: 1000 ms in, the linear alpha is
                    // 0.25 and the level 2500.
                    animation.getTransformation(time, transformation);
                    float scale = transformation.getAlpha();
                    try {
                        invalidating = true;
                        drawable.setLevel((int) (scale * 10000.0F));
                    } finally {
                        invalidating = false;
                    }

                    // 此代码可以实现动画的
                    if (SystemClock.uptimeMillis() - lastInvalidateTime >= 200) {
                        lastInvalidateTime = SystemClock.uptimeMillis();
                        postInvalidateDelayed(200);
                    }
                }
                drawable.draw(canvas);
            }

            canvas.restore();
            // The Animatable is started only after a frame has been drawn; stopAnimation cancels a
            // start still pending.
            if (startAnimationPending && drawable instanceof Animatable) {
                ((Animatable) drawable).start();
                startAnimationPending = false;
            }
        }
    }

    /**
     * Returns false for empty bounds, as before the first onSizeChanged, so only the dark pass
     * shows then. Otherwise it reuses a buffer whose size matches the bounds, or recycles it and
     * builds a new bitmap, canvas and arcBounds. arcBounds spans the whole bitmap, so the wedge is
     * cut from the oval inscribed in the drawable's box.
     */
    private boolean prepareBuffer(Rect bounds) {
        if (bounds.isEmpty()) {
            return false;
        }
        if (buffer == null || buffer.getWidth() != bounds.width()
                || buffer.getHeight() != bounds.height()) {
            if (buffer != null) {
                buffer.recycle();
            }
            buffer = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            arcBounds = new RectF(0, 0, bounds.width(), bounds.height());
        }
        return true;
    }

    /**
     * Asks for the current drawable's intrinsic size but at least 50 px per side, plus padding,
     * and resolveSize fits that to the parent's spec. A drawable without an intrinsic size (-1)
     * asks for 50; with no drawable only the padding is requested.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dw = 0;
        int dh = 0;

        Drawable d = currentDrawable;
        if (d != null) {
            if (d != null) {

                dw = Math.max(50, d.getIntrinsicWidth());
                dh = Math.max(50, d.getIntrinsicHeight());
            }
        }

        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSize(dw, widthMeasureSpec),
                resolveSize(dh, heightMeasureSpec));
    }

    /**
     * Sets the maximum value of the progress meter
     *
     * @param max the maximum value.
     */
    public final synchronized void setMax(int max) {
        // Zero, negative and unchanged values are ignored, which keeps the division in setProgress
        // away from zero; reapplying the stored progress clamps it to the new max and recomputes
        // the angle.
        if (max > 0 && this.max != max) {
            this.max = max;
            setProgress(progress);
        }
    }

    /**
     * Sets the progress of the progress meter to the input.
     *
     * @param progress the new progress.
     */
    public final synchronized void setProgress(int progress) {

        this.progress = progress;

        if (this.progress > max) {
            this.progress = max;
        } else if (this.progress < 0) {
            this.progress = 0;
        }

        // Angle of the remaining part, in whole degrees. Example: max 100, progress 33 gives 360 *
        // 67 / 100 = 241.
        int angle = 360 * (max - this.progress) / max;

        // sweepAngle starts at -1, which no computed angle equals, so the first call always
        // redraws; later only a changed angle does.
        if (angle != sweepAngle) {
            sweepAngle = angle;
            invalidate();
        }
    }

    /**
     * Defines the mode the progress meter will operate in; if true, the
     * progress meter determines the appropriate animation to display and if
     * false,the progress meter uses a drawable provided by the programmer.
     *
     * @param indeterminate whether the progress meter will be indeterminate.
     */
    public final synchronized void setIndeterminate(boolean indeterminate) {
        // Only a real change of mode acts: to indeterminate swaps the drawable and starts
        // animating, back to determinate swaps it, rebuilds the buffer and stops the animation.
        if (indeterminate != this.indeterminate) {
            this.indeterminate = indeterminate;
            if (indeterminate) {
                currentDrawable = indeterminateDrawable;
                startAnimation();

            } else {
                currentDrawable = determinateDrawable;

                if (null != buffer) {
                    buffer.recycle();
                    buffer = null;
                }

                // Requires a non-null determinate drawable. onDraw resizes the buffer and arc
                // bounds to the drawable's bounds.
                buffer = Bitmap.createBitmap(currentDrawable.getIntrinsicWidth(), currentDrawable
                        .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(buffer);
                arcBounds = new RectF(0, 0, buffer.getWidth(), buffer.getHeight());

                stopAnimation();
            }
        }
    }


    @Override
    public void setVisibility(int v) {
        // super runs first so startAnimation sees the new value; in indeterminate mode INVISIBLE
        // and GONE stop the animation and VISIBLE restarts it.
        if (getVisibility() != v) {
            super.setVisibility(v);
            if (indeterminate) {
                if (v == GONE || v == INVISIBLE) {
                    stopAnimation();
                } else {
                    startAnimation();
                }
            }
        }
    }

    @Override
    public void postInvalidate() {
        // Drops every request while suppressInvalidate is set during construction.
        if (!suppressInvalidate) {
            super.postInvalidate();
        }
    }

    private void startAnimation() {
        // Checks only this view's own visibility, not its parents'.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        // For an Animatable the start is only marked pending and a draw requested; onDraw performs
        // it. Otherwise any previous animation is discarded and a fresh one built.
        if (indeterminateDrawable instanceof Animatable) {
            startAnimationPending = true;
            invalidate();
        } else {
            if (interpolator == null) {
                interpolator = new LinearInterpolator();
            }

            if (transformation != null) {
                transformation.clear();
            }
            if (animation != null) {
                animation.reset();
                animation = null;
            }
            transformation = new Transformation();
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setRepeatMode(Animation.RESTART);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(4000);
            animation.setInterpolator(interpolator);
            // The animation's clock starts at the first getTransformation call in onDraw, so each
            // cycle begins at level 0 on the first frame.
            animation.setStartTime(Animation.START_ON_FIRST_FRAME);
            postInvalidate();
        }
    }

    private void stopAnimation() {
        // With animation null, onDraw stops updating the level and stops posting delayed redraws.
        animation = null;
        transformation = null;
        if (indeterminateDrawable instanceof Animatable) {
            ((Animatable) indeterminateDrawable).stop();
            startAnimationPending = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only indeterminate mode animates, so only it is started on attach and stopped on detach.
        if (indeterminate) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (indeterminate) {
            stopAnimation();
        }
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // For this view's drawables the dirty rect is their bounds shifted by scroll and padding,
        // the offset onDraw translates by. Example: bounds (0, 0, 100, 100), padding 10 and no
        // scroll invalidate (10, 10, 110, 110).
        if (!invalidating) {
            if (verifyDrawable(dr)) {
                Rect dirty = dr.getBounds();
                int scrollX = getScrollX() + getPaddingLeft();
                int scrollY = getScrollY() + getPaddingTop();
                invalidate(dirty.left + scrollX, dirty.top + scrollY, dirty.right
                        + scrollX, dirty.bottom + scrollY);
            } else {
                super.invalidateDrawable(dr);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        // Pushes the view's drawable state to both drawables, current or not, so switching mode
        // shows the right state at once.
        super.drawableStateChanged();
        final int[] state = getDrawableState();

        Drawable progressDrawable = determinateDrawable;
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(state);
        }

        Drawable indeterminateDrawable = this.indeterminateDrawable;
        if (indeterminateDrawable != null && indeterminateDrawable.isStateful()) {
            indeterminateDrawable.setState(state);
        }
    }


    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Recognising both drawables lets callbacks from either through, whichever is current.
        return who == determinateDrawable || who == indeterminateDrawable || super
                .verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both drawables get the content size at (0, 0); onDraw adds the padding by translating.
        // Example: 200 x 200 with 10 px padding on each side gives bounds (0, 0, 180, 180), which
        // later sizes the buffer.
        int right = w - getPaddingRight() - getPaddingLeft();
        int bottom = h - getPaddingBottom() - getPaddingTop();

        if (indeterminateDrawable != null) {
            indeterminateDrawable.setBounds(0, 0, right, bottom);
        }

        if (determinateDrawable != null) {
            determinateDrawable.setBounds(0, 0, right, bottom);
        }
    }

}
