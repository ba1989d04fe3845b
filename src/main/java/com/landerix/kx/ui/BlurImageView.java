/*
 * Draws a blurred copy of its image: on every draw it turns a bitmap or transition drawable into a
 * bitmap, blurs it natively with argument 5 and stretches it over the whole view. Single-core
 * devices, other drawable types and any blur failure fall back to ordinary ImageView drawing.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rd.dialog.BitmapUtil;
import com.rd.dialog.Logger2;
import com.landerix.kx.MobileSlideFilterJni;
import com.landerix.kx.device.CpuInfo;

public class BlurImageView extends ImageView {

    private Paint paint;
    private Rect  dstRect;
    private Rect  srcRect;

    // Blurring is skipped on devices with a single core
    private boolean lowEndDevice;


    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        srcRect = new Rect();
        dstRect = new Rect();

        // Decided once at construction; the core count is not read again.
        lowEndDevice = CpuInfo.getCoreCount() <= 1;
    }

    private Bitmap blurredBitmap;

    @Override
    protected void onDraw(Canvas canvas) {

        if (null != getDrawable() && !lowEndDevice) {
            // The blurred bitmap from the previous draw is recycled first, since a fresh one is
            // built on each onDraw.
            if (null != blurredBitmap) {
                blurredBitmap.recycle();
            }

            boolean blurDone = false;
            Drawable drawable = getDrawable();
            if (drawable != null && (drawable instanceof BitmapDrawable || drawable instanceof TransitionDrawable)) {
                blurredBitmap = BitmapUtil.drawableToBitmap(drawable);
                // When conversion yields null, an empty ARGB_8888 bitmap the size of the view is
                // blurred instead.
                if (null == blurredBitmap) blurredBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Logger2.log("BlurImageView", "set image:" + blurredBitmap.getWidth() + "," + blurredBitmap.getHeight());

                int error = -1;
                if (null != blurredBitmap) {
                    error = MobileSlideFilterJni.processBlurImage(blurredBitmap, 5);
                }
                // Only a positive return counts as success; zero or negative recycles the bitmap
                // and falls back to super.onDraw.
                blurDone = error > 0;
                if (!blurDone) {
                    if (null != blurredBitmap) {
                        blurredBitmap.recycle();
                        blurredBitmap = null;
                    }
                }
            }

            if (blurDone) {
                // Mapping the full bitmap onto the view bounds ignores scaleType and padding,
                // scaling the image to fit exactly.
                srcRect.set(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight());
                dstRect.set(0, 0, this.getWidth(), this.getHeight());
                canvas.drawBitmap(blurredBitmap, srcRect, dstRect, paint);
            } else {
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
