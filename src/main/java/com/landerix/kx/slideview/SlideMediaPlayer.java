/*
 * Plays a video file into a SurfaceTexture built on a texture id that the native editor supplies
 * for this file, so a GL renderer can pull each decoded frame through updateTexture. handleCommand
 * is the entry point: it stops, starts or pauses a prepared player, and otherwise opens the file
 * by setting the data source if needed, creating the surface and preparing asynchronously while
 * muted. The state bit field guards every transition; onPrepared replaces it with the prepared
 * bit, and completion or an unhandled error runs stop, which resets everything to 0.
 * frameAvailable is shared between the frame callback and updateTexture under the object lock.
 */
package com.landerix.kx.slideview;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.rd.dialog.Logger2;
import com.landerix.kx.MobileSlideEditorJni;
import com.landerix.kx.slide.SlideUtils;

import java.io.IOException;

final class SlideMediaPlayer extends MediaPlayer implements SurfaceTexture.OnFrameAvailableListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private final String tag = "SlideMediaPlayer";

    private SurfaceTexture surfaceTexture;
    private Surface        surface;
    private boolean        frameAvailable;
    /**
     * Key for the native texture lookup, derived from the data source path, so the same path
     * always maps to the same handle.
     */
    private int            playerHandle;
    // Bit flags: 1 prepared, 2 started, 4 paused, 8 stopped, 16 preparing, 32 data source set
    private int            state;

    public SlideMediaPlayer() {
        setOnErrorListener(this);
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        state = 0;
    }

    private String dataSourcePath;

    @Override
    public final void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(path);
        this.dataSourcePath = path;
        // state is overwritten rather than OR-ed, so any earlier prepared or started bits are
        // dropped once a new source is set.
        playerHandle = SlideUtils.hashString(this.dataSourcePath);
        state = 32;
    }

    public final boolean handleCommand(int command) {
        boolean result = false;
        // Only used for the log line; every other value, including 0, falls into the open path.
        final String cmd;

        switch (command) {
            case 1:
                cmd = "VIDEO_PLAY";
                break;
            case 2:
                cmd = "VIDEO_PAUSE";
                break;
            case 3:
                cmd = "VIDEO_STOP";
                break;
            default:
                cmd = "VIDEO_OPEN";
        }

        // Stop runs in any state; play and pause are honoured only once the prepared bit is set.
        if (command == 3) {
            stop();
        } else if ((state & 1) == 1) {
            if (command == 1) {
                // After stop the surface is released, but stop also clears state, so play normally
                // reaches here only with the surface made during opening.
                if (surface == null)
                    initSurface();
                start();
                result = true;
            } else if (command == 2) {
                pause();
                result = true;
            }
        } else if ((state & 16) != 16) {
            try {
                // After stop, reset() returns the player to its idle state and state is 0, so the
                // path saved earlier is set again here.
                if ((state & 32) != 32) {
                    setDataSource(dataSourcePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }

            setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Must precede prepareAsync; a -1 texture id throws out of handleCommand because only
            // setDataSource is inside the try.
            initSurface();
            // prepare muted
            prepareAsync();
            setVolume(0, 0);

            // The preparing bit stops repeated commands from calling prepareAsync twice;
            // onPrepared then replaces the whole value with 1.
            this.state |= 16;
        }

        Logger2.log(tag, cmd);
        return result;
    }

    @Override
    public final void start() throws IllegalStateException {
        boolean paused = (state & 4) == 4;
        // Rewinds only on a fresh play: from state 1 it seeks to 0 and becomes 3, pause makes it
        // 5, and the next start sees the paused bit, skips the seek and resumes.
        if (!paused && !isStarted()) seekTo(0);

        if (!isStarted()) {
            super.start();
            state = 3;
        }
    }

    @Override
    public final void pause() throws IllegalStateException {
        if (isStarted()) {
            super.pause();
            state = 5;
        }
    }

    @Override
    public final void stop() throws IllegalStateException {
        if (isPlaying()) {
            super.stop();
        }

        // Whichever branch runs, state ends at 0, so the next non-stop command reopens the file
        // from scratch.
        if ((state & 8) == 8) {
        } else {
            reset();
            releaseSurface();

            setSurface(null);
        }
        state = 9;
        state = 0;
    }

    public final void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        this.state = 1;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(tag, "onError,what:" + what + ",extra:" + extra);
        // Returning false makes MediaPlayer call the completion listener, which stops and resets
        // the player.
        return false;
    }

    private boolean isStarted() {
        return (state & 2) == 2;
    }

    /**
     * 更新视频纹理和纹理矩阵
     */
    public final void updateTexture(float[] textureMatrix) {
        // Synchronize and reset frameAvailable.
        synchronized (this) {
            if (frameAvailable) {
                if (surfaceTexture != null) {
                    surfaceTexture.updateTexImage();

                    if (null != textureMatrix)
                        surfaceTexture.getTransformMatrix(textureMatrix);
                }
                frameAvailable = false;
                Logger2.log(tag, "updateTexImage");
            }
        }
    }

    /**
     * 初始化并设置appmediaplayer和native cmediaplayer 共享的Surface,
     * 必须在cmediaplayer prepare前调用
     *
     * @see #updateTexture(float[])
     */
    private void initSurface() {
        releaseSurface();
        int texId = MobileSlideEditorJni.getPlaybackVideoTextureId(playerHandle, true);
        if (texId != -1) {
            surfaceTexture = new SurfaceTexture(texId);
            surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(surfaceTexture);
            setSurface(surface);
        } else {
            throw new RuntimeException("initAndSetSurface failed!");
        }
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Synchronize and set frameAvailable.
        synchronized (this) {
            frameAvailable = true;
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        stop();
    }
}
