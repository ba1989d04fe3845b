/*
 * Draws a crop guide inside its bounds: two thin, half-transparent lines each way at one and two
 * thirds, then a thicker opaque frame on top.
 */
package com.landerix.kx.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Marks the crop area: a frame along its bounds and the lines that cut it into thirds.
 */
public class CropOverlay extends Drawable {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropOverlay() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(0xFFFFFFFF);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(0x80FFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        float thirdW = b.width() / 3f;
        float thirdH = b.height() / 3f;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(b.left + thirdW * i, b.top, b.left + thirdW * i, b.bottom, gridPaint);
            canvas.drawLine(b.left, b.top + thirdH * i, b.right, b.top + thirdH * i, gridPaint);
        }
        // A stroke is centred on its path, so insetting by half its width keeps the whole 3 px
        // frame inside the bounds.
        float inset = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset, framePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        framePaint.setAlpha(alpha);
        // The grid gets half the frame's alpha, replacing the alpha of its starting colour;
        // setAlpha(255) gives it 127.
        gridPaint.setAlpha(alpha / 2);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        framePaint.setColorFilter(colorFilter);
        gridPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the grid is partly transparent and the area inside the
        // frame is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
