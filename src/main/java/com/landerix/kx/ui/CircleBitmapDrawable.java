/*
 * Rotates a bitmap by the drawable's level each time it draws, and offers a helper that turns any
 * drawable into a bitmap.
 */
package com.landerix.kx.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn turned about its centre by its level: level 0 is upright and level 10000 a full
 * turn, so a progress bar that animates the level spins it.
 */
public class CircleBitmapDrawable extends BitmapDrawable {

    public CircleBitmapDrawable(Bitmap bitmap, Resources res) {
        super(res, bitmap);
        setFilterBitmap(true);
        setAntiAlias(true);
    }

    /** The drawable's bitmap, or a new bitmap of its intrinsic size with the drawable drawn on it. */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // each side is at least one pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and put back, so drawing at intrinsic size leaves the caller's
        // layout of the drawable unchanged.
        Rect old = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Saving and restoring the canvas keeps the rotation off anything drawn on it afterwards.
        int saveCount = canvas.save();
        // The level is scaled from 0..10000 to 0..360 degrees, so level 2500 gives 90, turning the
        // bitmap about the centre of its bounds.
        canvas.rotate(getLevel() * 360f / 10000f, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells setLevel that the drawable's look changed.
        return true;
    }
}
