/*
 * Runs a native slide filter on bitmaps through the render thread of a GL view. createRenderer
 * installs a RenderCallback whose state moves from surface creation, with native init and filter
 * loading, through a first frame, to ready once the view size is known. markReady then flags the
 * view ready and posts any pending Runnable, at most once. filterBitmap hands a bitmap to the
 * render thread under the renderer's monitor and blocks until onDrawFrame processes it with the
 * current strength and notifies. Surface changes and destruction also wake waiters, and
 * destruction clears the ready flag.
 */
package com.landerix.kx.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.landerix.kx.MobileSlideFilterJni;
import com.landerix.kx.R;
import com.landerix.kx.slideview.GL2ViewBase;

import java.io.InputStream;

public class SlideFilterView extends GL2ViewBase {

    
    /**
     * bitmap
     */
    protected Bitmap bitmap;
    protected RenderCallback renderer;
    protected boolean resultOk;
    /**
     * Filter strength passed to the native call. It stays 0 until setStrength succeeds, so
     * filterBitmap returns false until then.
     */
    int strength;
    boolean ready;

    public SlideFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Posted to the view's message queue at the first markReady, then dropped.
     */
    private Runnable pendingAction;

    public SlideFilterView(Context context, Runnable r) {
        this(context, (AttributeSet) null);
        pendingAction = r;
    }

    public final boolean isReady() {
        return ready;
    }

    public final boolean setStrength(int strength) {
        // Locking on renderer needs createRenderer to have run first, because synchronizing on null
        // throws NullPointerException.
        synchronized (renderer) {
            // The value is taken only when the view is ready and the strength is positive.
            // Otherwise the old strength stays and false is returned.
            if (ready && strength > 0)
            {
                this.strength = strength;
                return true;
            }
        }
        return false;
    }

    public final boolean filterBitmap(Bitmap bitmap) {
        boolean ret = false;
        if (ready && strength > 0)
        {
            synchronized (renderer) {
                // Cleared first, so a wake-up from onSurfaceChanged or onSurfaceDestroyed, neither
                // of which processes the bitmap, makes the call return false.
                resultOk = false;
                this.bitmap = bitmap;
                this.requestRender();
                try {
                    // wait releases the monitor so the render thread can enter its synchronized
                    // blocks and notify. The caller stays blocked until one of those notifyAll
                    // calls runs.
                    renderer.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ret = resultOk;
            }
        }
        return ret;
    }

    

    @Override
    protected final void createRenderer() {
        renderer = new RenderCallback();
        setRenderListener(renderer);
    }



    private final class RenderCallback implements RenderListener {
        /**
         * 0 before the surface exists, 1 after creation, 2 while waiting for a non-zero size, and
         * 3 once ready, when each drawn frame processes the current bitmap.
         */
        private int state = 0;
        protected int viewWidth = 0;
        protected int viewHeight = 0;

        public RenderCallback() {
        }

        @Override
        public final void onSurfaceCreated() {
            state = 1;
            MobileSlideFilterJni.nativeInitFilterView(SlideFilterView.this);

            // 加载滤镜
            loadFilters();

            // 请求显示
            SlideFilterView.this.changeRenderMode(1);
        }

        @Override
        public final void onSurfaceChanged(int width, int height) {
            this.viewWidth = width;
            this.viewHeight = height;
            // A size change drops state 3 back to 2, so the next frame passes the new size to
            // setViewRange and calls markReady again.
            if(state > 2) state = 2;
            synchronized (SlideFilterView.this.renderer) {
                SlideFilterView.this.renderer.notifyAll();
            }
            SlideFilterView.this.changeRenderMode(1);
        }

        @Override
        public final void onDrawFrame() {
            switch (state) {
            case 1:
                state = 2;
                break;
            case 2:
                if (this.viewWidth != 0 && this.viewHeight != 0) {
                    MobileSlideFilterJni.setViewRange(this.viewWidth,
                            this.viewHeight);

                    // Runs on the render thread. markReady posts the pending action to the view
                    // rather than running it here.
                    markReady();

                    //停止显示
                    SlideFilterView.this.changeRenderMode(0);

                    state = 3;
                }
                break;
            case 3:
            {
                SlideFilterView.this.changeRenderMode(0);
                resultOk = MobileSlideFilterJni.processSlideFilter(
                        strength, bitmap);
                synchronized (SlideFilterView.this.renderer) {
                    SlideFilterView.this.renderer.notifyAll();
                }
                // Dropping the reference after notifying keeps the view from holding the caller's
                // bitmap between requests.
                bitmap = null;
            }
                break;
            default:
                break;
            }
        }

        @Override
        public final void onSurfaceDestroyed() {
            MobileSlideFilterJni.nativeUninitFilterView();
            ready = false;
            synchronized (SlideFilterView.this.renderer) {
                SlideFilterView.this.renderer.notifyAll();
            }
        }
    };

    public final void markReady() {
        ready = true;
        if (pendingAction != null) {
            this.post(pendingAction);
        }
        // Clearing the action means the repeat markReady after a size change posts nothing.
        pendingAction = null;
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder){
        super.surfaceDestroyed(holder);
    }
    
    @Override
    public void requestRender() {
        super.requestRender();
    }

    final void loadFilters() {
        loadFilter(5, R.raw.slide_filter_1);
        loadFilter(6, R.raw.slide_filter_2);
        loadFilter(7, R.raw.slide_filter_3);
        loadFilter(8, R.raw.slide_filter_4);
        loadFilter(9, R.raw.slide_filter_5);
    }

    private void loadFilter(int filterType, int filterId) {
        try {
            InputStream in = getResources().openRawResource(filterId);
            // The resource is read into one buffer sized from available(). A failure here is only
            // logged, so the remaining filters still load.
            byte[] buf = new byte[in.available()];
            in.read(buf);
            in.close();

            boolean succeed = MobileSlideFilterJni.initFilter(filterType, buf);
            if (!succeed) {
                Log.e("SlideFilterView", "initilizeFilter failed!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
