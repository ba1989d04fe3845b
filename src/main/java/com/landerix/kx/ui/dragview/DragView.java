/*
 * Shows a translucent copy of a bitmap in its own sub-panel window so it can follow a finger
 * during a drag. The constructor copies the bitmap and computes the touch offset at the full zoom
 * level. It then posts a ScaleAnimator that grows the drawing from 1.0 to maxScale over successive
 * frames. show adds the view to the WindowManager under a given window token, updatePosition moves
 * it, and hide removes it; detaching recycles the bitmap. When an animation such as
 * PositionAnimation is set on the view, dispatchDraw steps it and feeds its translation to
 * updatePosition each frame while the view is attached.
 */
package com.landerix.kx.ui.dragview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 拖拽实现类
 */
class DragView extends View {
    /**
     * 最大缩放层级
     */
    private float maxScale = 1.1F;
    /**
     * 当前缩放层级
     */
    private float currentScale = 1F;
    /**
     * 画笔
     */
    private Paint paint;
    /**
     * 拖拽的bitmap
     */
    private Bitmap bitmap;
    /**
     * 窗口管理
     */
    private WindowManager windowManager;
    /**
     * 窗口参数
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * 是否挂载到window上，
     */
    private boolean attached;
    /**
     * Touch point within the bitmap scaled by maxScale. It is subtracted from window coordinates
     * so the touched spot stays under the finger at full zoom.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * Reused on every frame by dispatchDraw to read the animation matrix without allocating.
     */
    private Transformation transformation;
    private float[] matrixValues;
    private int screenWidth;
    private int screenHeight;


    /**
     * Leaves bitmap and windowManager unset, yet onMeasure, onDraw, show and the other window
     * methods read them.
     */
    public DragView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        paint = new Paint();
        transformation = new Transformation();
        matrixValues = new float[9];
    }

    /**
     * 构造方法
     * @param context 上下文，activity
     * @param dragBitmap 拖拽的Bitmap
     * @param x 点击point的x坐标
     * @param y 点击point的y坐标
     * @param bitmapWidth bitmap的宽度
     * @param bitmapHeight bitmap的高度
     */
    public DragView(Context context, Bitmap dragBitmap, int x, int y, int bitmapWidth, int bitmapHeight)
    {
        super(context);
        paint = new Paint();
        transformation = new Transformation();
        matrixValues = new float[9];
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Matrix matrix = new Matrix();
        // The ratio is 1 for any nonzero width, so the filtered copy keeps the source size.
        float scale = (bitmapWidth + 0.0F) / bitmapWidth;
        matrix.setScale(scale, scale);
        bitmap = Bitmap.createBitmap(dragBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // For example, a touch at x=40 inside the bitmap gives an offset of 44, which is where
        // that spot sits at scale 1.1.
        touchOffsetX = (int)(maxScale * x + 0.0F);
        touchOffsetY = (int)(maxScale * y + 0.0F);
        // Runs on the UI thread after construction, then reposts itself each frame until the scale
        // reaches maxScale.
        post(new ScaleAnimator(currentScale, maxScale));
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 测量view的大小
     * @param widthMeasureSpec - horizontal space requirements as imposed by
     *  the parent
     * @param heightMeasureSpec - vertical space requirements as imposed by the
     *  parent
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sized for the largest scale so no remeasure is needed during the zoom; a 100x50 bitmap
        // gives 110x55.
        setMeasuredDimension((int) (bitmap.getWidth() * maxScale), (int) (bitmap.getHeight() * maxScale));
    }

    /**
     * 绘制bitmap
     * @param canvas 画布
     */
    protected void onDraw(Canvas canvas) {
        int i = getHeight();
        // Centres the scaled bitmap in the view. In a 110-wide view a 100-wide bitmap shifts by
        // (110-100)/2=5 at scale 1.0, and by 0 at 1.1.
        canvas.translate((getWidth() - bitmap.getWidth() * currentScale) / 2.0F, (i - bitmap.getHeight() * currentScale) / 2.0F);
        canvas.scale(currentScale, currentScale);
        paint.setAntiAlias(true);
        // Alpha 100 of 255 draws the copy partly transparent.
        paint.setAlpha(100);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
    }

    /**
     * 当该view，绑定到一个窗口的时候被调用
     */
    protected void onAttachedToWindow() {
        attached = true;
        super.onAttachedToWindow();
    }

    /**
     * 当该view，从窗口上解绑的时候被调用
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is recycled here, so a removed view cannot be drawn or shown again.
        bitmap.recycle();
        attached = false;
    }


    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Animation animation = getAnimation();
        if(animation != null) {
            if(!animation.isInitialized())
                animation.initialize(getWidth(), getHeight(), screenWidth, screenHeight);
            // getTransformation returns true while the animation still has time to run. Values 2
            // and 5 of the matrix are its x and y translation. postInvalidate keeps dispatchDraw
            // running each frame until the animation ends or the view is hidden.
            if(animation.getTransformation(getDrawingTime(), transformation) && attached) {
                transformation.getMatrix().getValues(matrixValues);
                updatePosition((int)matrixValues[2], (int)matrixValues[5]);
                postInvalidate();
            }
        }
    }

    public final void show(IBinder ibinder, int x, int y) {
        // The window starts so the touch point lies under (x, y). The format -3 is
        // PixelFormat.TRANSLUCENT, so the partly transparent drawing shows through.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                x - touchOffsetX,
                y - touchOffsetY,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                -3);
        // Left-top gravity makes x and y absolute offsets from the top-left corner, and the layout
        // flags let the window extend past the screen edges.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The token ties the sub-panel to the parent window identified by ibinder.
        layoutParams.token = ibinder;
        layoutParams.setTitle("DragView");
        this.layoutParams = layoutParams;
        windowManager.addView(this, layoutParams);
    }

    /**
     * Requires show to have run first, since it edits the layoutParams saved there. Subtracting
     * the same offsets as show keeps the touch point under (i, j).
     */
    final void updatePosition(int i, int j) {
        WindowManager.LayoutParams layoutparams = layoutParams;
        layoutparams.x = i - touchOffsetX;
        layoutparams.y = j - touchOffsetY;
        windowManager.updateViewLayout(this, layoutparams);
    }

    final void hide() {
        // Cleared before removal so dispatchDraw stops moving the window.
        attached = false;
        windowManager.removeView(this);
    }

    @SuppressLint("NewApi")
    static void postCompat(View view, Runnable runnable) {
        // From API 16 the runnable runs on the next animation frame; earlier it waits 16 ms, about
        // one frame at 60 fps.
        if(Build.VERSION.SDK_INT >= 16)
            view.postOnAnimation(runnable);
        else
            view.postDelayed(runnable, 16L);
    }

    private final class ScaleAnimator implements Runnable {
        private final float targetScale;

        /**
         * Each run multiplies the scale by scaleStep and redraws. Once the scale reaches or passes
         * the target, it is multiplied by target/current so it lands exactly on the target. From
         * 1.0 to 1.1 the step is about 1.00667; the 15th run reaches 1.1048 and is pulled back to
         * 1.1.
         */
        public final void run() {
            currentScale = scaleStep * currentScale;
            DragView.this.invalidate();
            float f = currentScale;
            if((scaleStep > 1.0F && f < targetScale) ||
                    (scaleStep < 1.0F && targetScale < f))
                postCompat(DragView.this, this);
            else {
                f = targetScale / f;
                currentScale = f * currentScale;
                DragView.this.invalidate();
            }
        }

        private final float scaleStep;

        public ScaleAnimator(float startScale, float targetScale) {
            this.targetScale = targetScale;
            // Spreads the change over roughly 15 frames as a ratio; a target below the start gives
            // a step below 1, which shrinks the drawing.
            scaleStep = 1.0F + (targetScale - startScale) / 15F;
        }
    }

    /**
     * 定位动画实现
     */
    public final class PositionAnimation extends Animation {
        /**
         * 起始位置的x坐标
         */
        private float startX;
        /**
         * 结束位置的x坐标
         */
        private float endX;
        /**
         * 开始位置的y坐标
         */
        private float startY;
        /**
         * 结束位置的y坐标
         */
        private float endY;
        /**
         * 起始位置x坐标的取值类型
         */
        private int startXSpec = 0;
        /**
         * 结束位置x坐标的取值类型
         */
        private int endXSpec = 0;
        /**
         * 开始位置y坐标的取值类型
         */
        private int startYSpec = 0;
        /**
         * 结束位置y坐标的取值类型
         */
        private int endYSpec = 0;
        private float startXSpecValue = 0.0F;
        private float endXSpecValue = 0.0F;
        private float startYSpecValue = 0.0F;
        private float endYSpecValue = 0.0F;

        /**
         * Arguments are start x, end x, start y and end y. They are absolute values that
         * dispatchDraw passes to updatePosition as finger positions.
         */
        public PositionAnimation(float f, float f1, float f2, float f3) {
            startXSpecValue = f;
            endXSpecValue = f1;
            startYSpecValue = f2;
            endYSpecValue = f3;
            startXSpec = 0;
            endXSpec = 0;
            startYSpec = 0;
            endYSpec = 0;
        }

        public final boolean isInitialized() {
            return super.isInitialized();
        }


        /**
         * Moves linearly from start to end on each axis, and an axis whose start equals its end
         * stays put. lastX is reused to hold the y result.
         */
        protected final void applyTransformation(float interpolatedTime, Transformation transformation) {

            float lastX = startX;
            float lastY = startY;
            float currentX = lastX;
            if(startX != endX)
                currentX = lastX + (endX - startX) * interpolatedTime;
            lastX = lastY;
            if(startY != endY)
                lastX = lastY + (endY - startY) * interpolatedTime;

            transformation.getMatrix().setTranslate(currentX, lastX);
        }

        /**
         * All specs are 0, Animation.ABSOLUTE, so resolveSize returns the given values unchanged.
         * newPano and prevPano are passed as the object size for x and y.
         */
        public final void initialize(int newPano, int prevPano, int parentWidth, int parentHeight) {
            super.initialize(newPano, prevPano, parentWidth, parentHeight);
            startX = resolveSize(startXSpec, startXSpecValue, newPano, parentWidth);
            endX = resolveSize(endXSpec, endXSpecValue, newPano, parentWidth);
            startY = resolveSize(startYSpec, startYSpecValue, prevPano, parentHeight);
            endY = resolveSize(endYSpec, endYSpecValue, prevPano, parentHeight);
        }
    }
}
