/*
 * A drawable that rotates a wrapped child drawable in fixed steps around a pivot. start or
 * setVisible schedules run. Each run adds 360/count degrees, invalidates and schedules the next
 * step duration ms later, so the loop continues until stop or until the drawable is hidden.
 * SpinnerState holds the shared settings as a ConstantState. createState gives 12 steps of 100 ms
 * centered on the child. The spinner is the child's callback and passes its invalidate and
 * schedule requests upward as its own.
 */
package com.rd.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A drawable that spins continuously.
 */
final class SpinnerDrawable extends Drawable implements Animatable, Drawable.Callback, Runnable {

    private SpinnerState state;
    private boolean running;
    private boolean stopRequested;
    private Callback callback = null;
    private float rotation;
    private float angleStep;


    public SpinnerDrawable(final SpinnerState state, final Resources res) {
	super();
	// Copies the given state, which builds a new child from the original child's constant state,
	// so each spinner draws its own child instance.
	this.state = new SpinnerState(state, this, res);
	// With 12 steps, each step turns 30 degrees.
	angleStep = 360.0f / this.state.count;
	final Drawable dr = this.state.drawable;
	if (dr != null) {
	    // Bitmap filtering and anti-aliasing smooth the edges of the child when it is drawn
	    // rotated.
	    dr.setFilterBitmap(true);
	
	    if (dr instanceof BitmapDrawable) {
		final BitmapDrawable bd = (BitmapDrawable) dr;
		bd.setAntiAlias(true);
	    }
	}
    }

    @Override
    public final void draw(final Canvas canvas) {
	// Save and restore keep the rotation from affecting anything drawn on the canvas afterwards.
	final int saveCount = canvas.save();
	final SpinnerState state = this.state;
	final Drawable dr = state.drawable;
	final Rect bounds = dr.getBounds();
	final int w = bounds.right - bounds.left;
	final int h = bounds.bottom - bounds.top;
	// A relative pivot is a fraction of the child's size: 0.5 on a 48-pixel-wide child gives 24.
	final float pivotX = state.pivotXRelative ? state.pivotX * w : state.pivotX;
	final float pivotY = state.pivotYRelative ? state.pivotY * h : state.pivotY;
	canvas.rotate(rotation, pivotX, pivotY);
	dr.draw(canvas);
	canvas.restoreToCount(saveCount);
    }

    @Override
    public final void start() {
	// The guard keeps a second start from scheduling another step loop.
	if (!running) {
	    running = true;
	    scheduleFrame();
	}
    }

    @Override
    public final void stop() {
	running = false;
	// Removes the pending step. The current angle is kept.
	unscheduleSelf(this);
    }

    @Override
    public final boolean isRunning() {
	return running;
    }

    /**
     * Schedules the next rotation step
     */
    private void scheduleFrame() {
	// Removing any pending step first keeps at most one step queued.
	unscheduleSelf(this); // stop any existing update task
	final long time = SystemClock.uptimeMillis();
	scheduleSelf(this, time + state.duration);
    }

    @Override
    public final void run() {
	rotation += angleStep;
	// Wraps the angle before it reaches a full turn: with 30-degree steps the angle runs 0, 30, …,
	// 330 and then returns to 0, giving 12 distinct positions.
	if (rotation > 360.0f - angleStep) {
	    rotation = 0.0f;
	}
	invalidateSelf();
	scheduleFrame();
    }

    @Override
    public final boolean setVisible(final boolean visible, final boolean restart) {
	state.drawable.setVisible(visible, restart);
	final boolean changed = super.setVisible(visible, restart);
	if (visible) {
	    // Becoming visible, or a restart request, resets the angle to 0 and schedules the next
	    // step.
	    if (changed || restart) {
		rotation = 0;
		scheduleFrame();
	    }
	} else {
	    // Hiding the spinner removes the pending step, so no frames run while it is invisible.
	    unscheduleSelf(this);
	}
	return changed;
    }

    @Override
    public final int getChangingConfigurations() {
	// Combines the spinner's own configuration flags with those of the state and the child.
	return super.getChangingConfigurations() | state.changingConfigs
		| state.drawable.getChangingConfigurations();
    }

    @Override
    public final void setAlpha(final int alpha) {
	state.drawable.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(final ColorFilter cf) {
	state.drawable.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
	return state.drawable.getOpacity();
    }

    // Callback methods

    @Override
    public final void invalidateDrawable(final Drawable who) {
	if (callback != null) {
	    // Being the parent of the child, delegates its invalidation up.
	    callback.invalidateDrawable(this);
	}
    }

    @Override
    public final void scheduleDrawable(final Drawable who, final Runnable what,
	    final long when) {
	if (callback != null) {
	    callback.scheduleDrawable(this, what, when);
	}
    }

    @Override
    public final void unscheduleDrawable(final Drawable who, final Runnable what) {
	if (callback != null) {
	    callback.unscheduleDrawable(this, what);
	}
    }

    @Override
    public final boolean getPadding(final Rect padding) {
	return state.drawable.getPadding(padding);
    }

    @Override
    public final boolean isStateful() {
	return state.drawable.isStateful();
    }

    @Override
    protected final void onBoundsChange(final Rect bounds) {
	// The child takes the spinner's bounds, and draw computes the pivot from those child bounds.
	state.drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public final int getIntrinsicWidth() {
	return state.drawable.getIntrinsicWidth();
    }

    @Override
    public final int getIntrinsicHeight() {
	return state.drawable.getIntrinsicHeight();
    }

    @Override
    public final ConstantState getConstantState() {
	final SpinnerState state = this.state;
	// The state is shared only if the child can be recreated from its own constant state. The
	// current configuration flags are recorded first.
	if (state.hasConstantState()) {
	    state.changingConfigs = super.getChangingConfigurations();
	    return state;
	} else {
	    return null;
	}
    }

    /**
     * Shared settings of a spinner: the child, the pivot for each axis (absolute or relative), the
     * step count and the delay per step.
     */
    static final class SpinnerState extends ConstantState {
	int changingConfigs;
	Drawable drawable;
	boolean pivotXRelative;
	float pivotX;
	boolean pivotYRelative;
	float pivotY;

	int count;
	private boolean initialized;
	private boolean hasConstantState;
	int duration;

	public SpinnerState(final SpinnerState orig, final SpinnerDrawable owner,
		final Resources res) {
	    if (orig != null) {
		if (res != null) {
		    // When resources are given, the child is created against those resources.
		    drawable = orig.drawable.getConstantState().newDrawable(res);
		} else {
		    drawable = orig.drawable.getConstantState().newDrawable();
		}
		drawable.setCallback(owner);
		pivotXRelative = orig.pivotXRelative;
		pivotX = orig.pivotX;
		pivotYRelative = orig.pivotYRelative;
		pivotY = orig.pivotY;
		count = orig.count;
		duration = orig.duration;
		// A copied state is marked as having a constant state without checking the new child
		// again.
		initialized = true;
		hasConstantState = true;
	    }
	}

	@Override
	public final Drawable newDrawable() {
	    return new SpinnerDrawable(this, null);
	}

	@Override
	public final Drawable newDrawable(final Resources res) {
	    return new SpinnerDrawable(this, res);
	}

	@Override
	public final int getChangingConfigurations() {
	    return changingConfigs;
	}

	/**
	 * The child's constant state is checked only once, and the result is cached for later calls.
	 */
	public final boolean hasConstantState() {
	    if (!initialized) {
		hasConstantState = drawable.getConstantState() != null;
		initialized = true;
	    }
	    return hasConstantState;
	}
    }

    public static SpinnerState createState(final Drawable d) {
	// With no original, every field keeps its default value until it is set below.
	final SpinnerState st = new SpinnerState(null, null, null);
	st.drawable = d;
	st.pivotXRelative = true;
	st.pivotX = 0.5f;
	st.pivotYRelative = true;
	st.pivotY = 0.5f;
	st.count = 12;
	st.duration = 100; // per step, 1200ms per turn
	return st;
    }

    @Override
    public final Drawable mutate() {
	// Mutates the spinner and its child only once, so the child's state is no longer shared with
	// other drawables. The flag makes later calls return at once.
	if (!stopRequested && super.mutate() == this) {
	    state.drawable.mutate();
	    stopRequested = true;
	}
	return this;
    }
}
