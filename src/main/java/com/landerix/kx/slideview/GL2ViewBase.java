/*
 * Turns GLSurfaceView into a base class whose subclasses draw through a RenderListener instead of
 * implementing Renderer. The view registers itself as the renderer and passes each GL-thread
 * callback on to the listener, skipping the call when no listener is set. The constructor fixes
 * the order of setup: the listener must be in place before setRenderer starts the GL thread.
 * Teardown is queued on the GL thread ahead of the surface's destruction.
 */
package com.landerix.kx.slideview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL ES 2 surface that hosts a renderer: the subclass's createRenderer() sets a
 * RenderListener, which then hears on the GL thread when the surface is created, resized, drawn
 * and destroyed. Rendering starts on request only; changeRenderMode(1) draws frames continuously
 * and changeRenderMode(0) goes back to drawing on request.
 */
public abstract class GL2ViewBase extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface RenderListener {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();

        void onSurfaceDestroyed();
    }

    private RenderListener renderListener;

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must come before setRenderer, because GLSurfaceView rejects the call once a
        // renderer is set.
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        // Runs the subclass hook before the GL thread exists, so the first onSurfaceCreated
        // already finds the listener. Subclass field initialisers have not run yet at this point.
        createRenderer();
        setRenderer(this);
        // setRenderMode needs the GL thread that setRenderer creates, so it stays after it.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Creates the renderer and sets it with setRenderListener. */
    protected abstract void createRenderer();

    protected final void setRenderListener(RenderListener listener) {
        renderListener = listener;
    }

    /** 0 draws on request only, 1 draws continuously. */
    public final void changeRenderMode(int mode) {
        // Any value other than 1 falls back to drawing on request, so 2 behaves like 0.
        setRenderMode(mode == RENDERMODE_CONTINUOUSLY ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
    }

    /** Resumes the GL thread, as the activity resumes. */
    public void resumeView() {
        onResume();
    }

    /** Pauses the GL thread while the activity is paused. */
    public void onActivityPause() {
        onPause();
    }

    public void onActivityResume() {
        resumeView();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (renderListener != null) {
            renderListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (renderListener != null) {
            renderListener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (renderListener != null) {
            renderListener.onDrawFrame();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Queued first, so the renderer cleans up on the GL thread while the surface still exists.
        final RenderListener listener = renderListener;
        // The listener is read once into a local, so the queued task calls the listener that was
        // set when the surface was destroyed, even if the field changes before the task runs.
        if (listener != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    listener.onSurfaceDestroyed();
                }
            });
        }
        super.surfaceDestroyed(holder);
    }
}
