/*
 * Draws a centred row of page dots, filling the dot at currentPage and outlining the rest.
 * setPageCount and setCurrentPage change that state, onMeasure sizes the view to fit the row, and
 * onDraw lays the dots out from the view's actual width.
 */
package com.landerix.kx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view; the dot of the current page is filled.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float gap;
    private int pageCount;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Sets the dot size and colours from the screen density and starts with no pages. */
    public final void init() {
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in pixels: a 3dp radius and 6dp between dots, so at density 2 each dot is 12
        // px wide with 12 px between dots.
        radius = 3 * density;
        gap = 6 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFFFFFFFF);
        pageCount = 0;
        currentPage = 0;
        invalidate();
    }

    public final void setPageCount(int count) {
        pageCount = Math.max(0, count);
        // Keeps the current page inside the new count; with 0 pages it becomes 0.
        if (currentPage >= pageCount) {
            currentPage = Math.max(0, pageCount - 1);
        }
        // The measured width depends on the count, so a layout pass is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public final void setCurrentPage(int page) {
        // This value is not clamped: a page outside 0..pageCount-1 leaves every dot outlined.
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 with 5 pages this is 5*12 + 4*12 = 108, plus padding and 2. With 0 pages
        // only the padding and 2 remain.
        int width = (int) (pageCount * radius * 2 + Math.max(0, pageCount - 1) * gap) + getPaddingLeft() + getPaddingRight() + 2;
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount <= 0) {
            return;
        }
        float rowWidth = pageCount * radius * 2 + (pageCount - 1) * gap;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Starts at the left edge of the row centred in the inner width, then moves one radius in
        // to the first dot's centre. Each later step moves one diameter plus the gap.
        float x = getPaddingLeft() + (innerWidth - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : strokePaint);
            x += radius * 2 + gap;
        }
    }
}
