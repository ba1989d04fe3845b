/*
 * Steps a GL surface through readiness for the native playback engine using an int state: 0 means
 * no surface, 1 means the surface is created and filters are loaded, 2 means it is waiting for a
 * size, 3 means the view range is set and the view is notified, and 4 means the engine has been
 * told the view is ready. Each onDrawFrame call advances at most one step, and in state 4 every
 * frame renders a video frame. Surface changes and advanceIfReady move the state back so that
 * later stages run again.
 */
package com.landerix.kx.slideview;

import com.landerix.kx.MobileSlideEditorJni;

final class PlaybackRenderer implements GL2ViewBase.RenderListener {
    private int state = 0;
    protected SlidePlaybackView view;
    protected int viewWidth = 0;
    protected int viewHeight = 0;

    public PlaybackRenderer(SlidePlaybackView view) {
        this.view = view;
    }

    public final void advanceIfReady() {
        // Moving state 4 back to 3 makes the next frame call setPlaybackViewReady again, and
        // states below 3 are left unchanged.
        if (state >= 3) {
            state = 3;
            view.changeRenderMode(1);
        }
    }

    @Override
    public final void onSurfaceCreated() {
        state = 1;
        MobileSlideEditorJni.nativeInitPlayback(view);
        view.loadFilterResources();
        view.changeRenderMode(1);
    }

    @Override
    public final void onSurfaceChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // A new size only matters once the range has been sent, so dropping back to 2 makes the
        // next frame send the new width and height.
        if (state > 2) {
            state = 2;
        }
        view.changeRenderMode(1);
    }

    @Override
    public final void onDrawFrame() {
        switch (state) {
            case 1:
                state = 2;
                break;
            case 2:
                // 视图尺寸未就绪时等待
                if (viewWidth == 0 || viewHeight == 0) {
                    break;
                }

                // 准备就绪
                MobileSlideEditorJni.setPlaybackViewRange(viewWidth, viewHeight);
                view.notifyListenerReady();
                state = 3;
                break;
            case 3:
                // 播放器准备就绪
                state = 4;
                // 设置播放视图消息
                MobileSlideEditorJni.setPlaybackViewReady();
                break;
            case 4:
                // 播放器准备就绪并打开显示帧
                view.changeRenderMode(0);
                MobileSlideEditorJni.renderPlaybackVideoFrame(true);
                break;
        }
    }


    @Override
    public final void onSurfaceDestroyed() {
        state = 0;
        try {
            MobileSlideEditorJni.onPlaybackCleanup();
        } catch (Exception ex) {
            // 忽略清理时的异常
        }
    }
}
