/*
 * Canvas helpers that draw a drawable into a bitmap of its intrinsic size, and that draw a bitmap
 * cut to a circle, with an optional border and shadow, through a shader.
 */
package com.rd.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Drawing helpers for the round and blurred image views.
 */
public final class BitmapUtil {

    /**
     * Draws the drawable into a new ARGB_8888 bitmap of its own size, which the caller may change
     * and must recycle. Returns null when the drawable has no size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are saved and then restored, because drawing needs them set to the
        // bitmap size and the same drawable may be shown elsewhere.
        Rect bounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }

    /**
     * Draws bitmap as a disc in the middle of a width x height canvas: the disc of the given
     * radius is a ring of borderWidth in borderColor around the picture, which is scaled to fill
     * the inside and cut round. A shadowColor other than transparent casts a soft shadow of the
     * ring; the ring is then drawn smaller so the shadow stays on the canvas.
     */
    public static void drawCircleBitmap(Canvas canvas, int width, int height, Bitmap bitmap, int radius,
            int borderWidth, int shadowColor, int borderColor) {
        float cx = width / 2f;
        float cy = height / 2f;
        // The shadow is as wide as borderWidth, at least 1, whenever the shadow colour has any
        // alpha: radius 50 with border 4 gives shadow 4, outer 46 and inner 42.
        float shadow = Color.alpha(shadowColor) == 0 ? 0 : Math.max(1f, borderWidth);
        float outer = radius - shadow;
        float inner = outer - Math.max(0, borderWidth);
        // A border plus shadow as wide as the radius leaves no room for the picture, so nothing is
        // drawn.
        if (inner <= 0) {
            return;
        }

        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(borderColor);
        if (shadow > 0) {
            ringPaint.setShadowLayer(shadow, 0, 0, shadowColor);
        }
        // The ring is drawn as a filled disc beneath the picture, so only its borderWidth-wide rim
        // stays visible.
        if (borderWidth > 0 || shadow > 0) {
            canvas.drawCircle(cx, cy, outer, ringPaint);
        }

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Scales the shorter bitmap side to the inner diameter so the picture covers the disc: a
        // 200x100 bitmap with inner 42 gets scale 0.84.
        float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap on the canvas centre; the CLAMP edges matter only where the
        // picture would not reach.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
        shader.setLocalMatrix(matrix);
        Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        picturePaint.setShader(shader);
        canvas.drawCircle(cx, cy, inner, picturePaint);
    }
}
