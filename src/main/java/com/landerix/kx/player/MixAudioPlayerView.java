/*
 * A SurfaceView that plays a video file with the platform MediaPlayer, muted, alongside a native
 * player given both the video path and a mix-audio path. Each start, pause and seek is applied to
 * both players. openVideo runs openVideoInternal on TaskExecutor once a path and a surface both
 * exist. When MediaPlayer reports prepared, internalPreparedListener sizes the surface and calls
 * prepareNativePlayer. The native prepared event then comes back through postEventFromNative and
 * ViewHandler to handlePrepared. The shared state code (-1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 started, 4 paused, 5 completed) and pendingFlags record requests made before isReady holds.
 */
package com.landerix.kx.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rd.dialog.TaskExecutor;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class MixAudioPlayerView extends SurfaceView
{
    protected SurfaceHolder holder;

    // The currently playing video, if any.
    protected MediaPlayer mediaPlayer;

    private int state = 0;

    /**
     * Bits 3 mean a start is pending, 4 a pause, and 64 a native-only rebuild that must not fire
     * preparedListener again. Completion sets it to 5. A bad path sets it to -1, where every bit
     * is set, so -1 & 3 == 3 still counts as a pending start.
     */
    private int pendingFlags = 0;

    protected int surfaceWidth;

    protected int surfaceHeight;

    /**
     * A deferred seek in milliseconds, where 0 means none. seekTo stores it while not ready, and
     * it is replayed on prepare or when the surface size matches.
     */
    protected int seekPosition;

    private String videoPath;

    private String mixAudioPath;

    /**
     * Passed to native_setMixAudioPath on each native prepare.
     */
    private float mixVolume;

    private MediaPlayer.OnCompletionListener completionListener;

    private MediaPlayer.OnPreparedListener preparedListener;

    private MediaPlayer.OnErrorListener errorListener;

    /**
     * No Java code here sets it to nonzero. releasePlayer zeroes it, which makes ViewHandler drop
     * later events.
     */
    private int m_nNativeContext;

    private ViewHandler eventHandler;

    /**
     * Cached duration. The value -1 means not yet read, so getDuration queries MediaPlayer again.
     */
    private int duration;

    /**
     * Registering surfaceCallback means surface creation also triggers openVideo, so the video
     * opens whichever comes second, setVideoPath or the surface.
     */
    public MixAudioPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Opens at once if a surface exists. Otherwise openVideoInternal returns early and
     * surfaceCreated opens it later.
     */
    public final void setVideoPath(String path)
    {
        videoPath = path;
        seekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * A null path keeps the previous mix path and only changes the volume. When ready, the native
     * player is rebuilt at the current position. For example, if playing at 12000 ms, the video
     * pauses, pendingFlags gains 67, prepareNativePlayer sets state 1, and seekTo(12000) is
     * stored. handlePrepared then restarts and seeks.
     */
    public final void setMixAudio(String path, float vol)
    {
        if (path == null && mixAudioPath == null)
            return;
        seekPosition = 0;
        if (path != null)
            mixAudioPath = path;
        mixVolume = vol;
        if (isReady())
        {
            // Read before prepareNativePlayer sets state 1, since getCurrentPosition returns 0
            // once isReady fails.
            final int current_pos = getCurrentPosition();
            native_reset();
            native_release();
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                pendingFlags |= 3;
            }
            pendingFlags |= 64;
            prepareNativePlayer();
            // The state is now 1, so this only stores seekPosition for handlePrepared.
            seekTo(current_pos);
        }
    }

    public final void setMixVolume(float vol)
    {
        setMixAudio(null, vol);
    }

    /**
     * The native player starts first. It then seeks to the video's position so both play from the
     * same point. When not ready, the start is only recorded as pending.
     */
    public final void start()
    {
        if (isReady())
        {
            native_start();
            mediaPlayer.start();
            state = 3;
            native_seekTo(getCurrentPosition());
        }
        else
            pendingFlags |= 3;
    }

    /**
     * The native side only seeks while playing. Otherwise the native_seekTo in start aligns it
     * later.
     */
    public final void seekTo(int msec)
    {
        if (isReady())
        {
            mediaPlayer.seekTo(msec);
            seekPosition = 0;
            if (native_isPlaying())
                native_seekTo(msec);
        }
        else
        {
            seekPosition = msec;
        }
    }

    public final void pause()
    {
        if (isReady())
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                state = 4;
            }
            if (native_isPlaying())
                native_pause();
        }
        else
        {
            pendingFlags |= 4;
        }
    }

    public final int getCurrentPosition()
    {
        return isReady() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Caches the first positive value. When not ready it resets the cache to -1, so a later ready
     * call queries again.
     */
    public final int getDuration()
    {
        if (isReady())
        {
            if (duration > 0)
            {
                return duration;
            }
            duration = mediaPlayer.getDuration();
        }
        else
        {
            duration = -1;
        }
        return duration;
    }

    /**
     * Acts only when a MediaPlayer exists. It stops and releases both players, and zeroing state
     * and pendingFlags drops any queued requests.
     */
    public final void releasePlayer()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            native_stop();
            native_reset();
            native_release();
            m_nNativeContext = 0;
            state = 0;
            pendingFlags = 0;
        }
    }

    public final boolean isPlaying()
    {
        return isReady() && mediaPlayer.isPlaying();
    }

    public final void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        completionListener = listener;
    }

    public final void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        preparedListener = listener;
    }

    public final void setOnErrorListener(MediaPlayer.OnErrorListener listener)
    {
        errorListener = listener;
    }

    /**
     * Needs both players, and the state must be 2 through 5 (or any value above 1). The state 1
     * set by prepareNativePlayer blocks control calls until handlePrepared.
     */
    private boolean isReady()
    {
        return mediaPlayer != null && m_nNativeContext != 0 && state != -1 && state != 0 && state != 1;
    }
    
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {
        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
        {
            surfaceWidth = w;
            surfaceHeight = h;
            // True only when the surface already has the video's size, after setFixedSize has
            // taken effect. For example, a 1280x720 video with a 1280x720 surface resumes here.
            boolean isValidState = (videoWidth == w && videoHeight == h);
            if (mediaPlayer != null && isValidState)
            {
                if (seekPosition != 0)
                {
                    seekTo(seekPosition);
                }
                // State 3 means playback was started, so start runs again to resync both players.
                if (state == 3)
                {
                    start();
                }
            }
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder)
        {
            MixAudioPlayerView.this.holder = holder;
            openVideo();
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder)
        {
            // Locks the same monitor as openVideoInternal, so teardown cannot interleave with an
            // open running on the executor thread.
            synchronized (MixAudioPlayerView.this)
            {
                MixAudioPlayerView.this.holder = null;
                resetPlayer();
            }
        }
    };
    
    MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public final void onPrepared(MediaPlayer mp)
        {
            // The state is 2, but seekTo and start only act here if isReady also holds. Otherwise
            // they leave the request in seekPosition or pendingFlags for handlePrepared.
            state = 2;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            int seekToPosition = seekPosition;
            if (seekToPosition != 0)
            {
                seekTo(seekToPosition);
            }
            // A zero width or height, for example audio only, starts without waiting for the
            // surface to match a video size.
            if (videoWidth == 0 || videoHeight == 0)
            {
                if ((pendingFlags & 3) == 3)
                    start();
            }
            else
            {
                getHolder().setFixedSize(videoWidth, videoHeight);
                if (surfaceWidth == videoWidth && surfaceHeight == videoHeight && (pendingFlags & 3) == 3)
                {
                    start();
                }
            }
            // Runs last and sets state back to 1 when a mix path exists, so control calls wait for
            // the native prepared event.
            prepareNativePlayer();
        }
    };

    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        @Override
        public final void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Sizes reported as zero are ignored, so the last nonzero size stays in effect.
            if (videoWidth != 0 && videoHeight != 0)
            {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
        }
    };

    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public final void onCompletion(MediaPlayer mp)
        {
            // The value 5 sets the start bit (1) and the pause bit (4), without the 3 mask.
            state = 5;
            pendingFlags = 5;
            if (completionListener != null)
            {
                MixAudioPlayerView.this.completionListener.onCompletion(mediaPlayer);
            }
        }
    };

    /**
     * Logs the error, then calls errorListener later on the UI thread through post. Returning true
     * stops MediaPlayer from also calling the completion listener. The listener receives the
     * mediaPlayer field, not mp.
     */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public final boolean onError(final MediaPlayer mp, final int what, final int extra)
        {
            Log.e("MixAudioPlayerView", "Error: " + what + "," + extra);

            post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (errorListener != null)
                        errorListener.onError(mediaPlayer, what, extra);
                }
            });
            return true;
        }
    };

    /**
     * Keeps the video's aspect ratio by shrinking one dimension. For example, a 1920x1080 video in
     * 1080x1080 gives height 1080*1080/1920 = 607 with integer division.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0)
        {
            if (videoWidth * height > videoHeight * width)
            {
                height = videoHeight * width / videoWidth;
            }
            else if (videoWidth * height < videoHeight * width)
            {
                width = videoWidth * height / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
    
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Releases both players and drops eventHandler so prepareNativePlayer builds a new one. It
     * does not change state or pendingFlags.
     */
    protected final void resetPlayer()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (m_nNativeContext != 0)
        {
            native_reset();
            native_release();
        }
        eventHandler = null;
    }

    /**
     * Moves the open off the calling thread. Both methods synchronize on the view, so an open and
     * surfaceDestroyed never overlap.
     */
    private synchronized void openVideo()
    {
        TaskExecutor.execute(new Runnable()
        {
            @Override
            public final void run()
            {
                openVideoInternal();
            }
        });
    }
    
    private synchronized void openVideoInternal()
    {
        // Needs both a path and a holder; whichever arrives second triggers the open.
        if (videoPath != null && holder != null)
        {
            resetPlayer();
            try
            {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(internalPreparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                // Resets the cached duration so the new file's length is read afresh.
                duration = -1;
                mediaPlayer.setOnCompletionListener(internalCompletionListener);
                mediaPlayer.setOnErrorListener(internalErrorListener);
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.setDisplay(holder);
                mediaPlayer.setAudioStreamType(3);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.prepareAsync();
                // The MediaPlayer's own output is set to volume 0.0f on both channels.
                mediaPlayer.setVolume(0.0f, 0.0f);
                // Set only after prepareAsync returned without throwing.
                state = 1;
            }
            catch (IOException ex)
            {
                Log.w("MixAudioPlayerView", "Unable to open content: " + videoPath, ex);
                // An IOException leaves state as it was. An IllegalArgumentException also sets
                // state and pendingFlags to -1.
                internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            catch (IllegalArgumentException ex)
            {
                Log.w("MixAudioPlayerView", "Unable to open content: " + videoPath, ex);
                state = -1;
                pendingFlags = -1;
                internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Reached from ViewHandler when the native player reports prepared. Pending start bits are
     * cleared before start, so a later prepare does not start again. The stored seek runs after
     * start. preparedListener fires only when bit 64 is clear, so a rebuild from setMixAudio stays
     * silent, and bit 64 is then cleared.
     */
    protected final void handlePrepared()
    {
        state = 2;
        if ((pendingFlags & 3) == 3)
        {
            pendingFlags &= ~3;
            start();
        }
        int seekToPosition = seekPosition;
        if (seekToPosition != 0)
        {
            seekTo(seekToPosition);
        }
        if ((pendingFlags & 64) == 0 && (preparedListener != null))
        {
            preparedListener.onPrepared(mediaPlayer);
        }
        pendingFlags &= ~64;
    }

    /**
     * The native event codes that ViewHandler switches on.
     */
    private static final int MEDIA_PREPARED = 1;

    private static final int MEDIA_PLAYBACK_COMPLETE = 2;

    private static final int MEDIA_SET_VIDEO_SIZE = 5;

    private static final int MEDIA_ERROR = 100;

    /**
     * Not called from Java code here. It receives the weak reference given to native_setup, drops
     * events once the view is collected or has no handler, and otherwise queues them on the
     * handler's looper.
     */
    private static void postEventFromNative(Object player_class_ref, int what, int arg1, int arg2, Object obj)
    {
        MixAudioPlayerView view = (MixAudioPlayerView) ((WeakReference<MixAudioPlayerView>) player_class_ref).get();
        if (view == null)
            return;
        if (view.eventHandler != null)
        {
            Message m = view.eventHandler.obtainMessage(what, arg1, arg2, obj);
            view.eventHandler.sendMessage(m);
        }
    }

    /**
     * Does nothing without a mix path. The handler is built once and reused until resetPlayer
     * clears it, and it prefers the calling thread's looper over the main one.
     */
    protected final void prepareNativePlayer()
    {
        if (mixAudioPath != null)
        {
            state = 1;
            if (eventHandler == null)
            {
                Looper looper;
                if ((looper = Looper.myLooper()) != null)
                    eventHandler = new ViewHandler(this, looper);
                else if ((looper = Looper.getMainLooper()) != null)
                    eventHandler = new ViewHandler(this, looper);
            }
            native_setup(new WeakReference<MixAudioPlayerView>(this), true);
            native_setVideoPath(videoPath);
            native_setMixAudioPath(mixAudioPath, mixVolume);
            native_prepareAsync();
        }
    }

    @SuppressLint("HandlerLeak")
    private final class ViewHandler extends Handler
    {
        private MixAudioPlayerView view;

        public ViewHandler(MixAudioPlayerView view, Looper looper)
        {
            super(looper);
            this.view = view;
        }

        @Override
        public final void handleMessage(Message msg)
        {
            // Events are dropped once releasePlayer has zeroed the native context.
            if (view.m_nNativeContext == 0)
            {
                Log.w("MixAudioPlayerView", "mediaplayer went away with unhandled events");
                return;
            }
            switch (msg.what)
            {
                // these events need no handling here
                case 0:
                case MEDIA_PLAYBACK_COMPLETE:
                case MEDIA_SET_VIDEO_SIZE:
                    break;

                case MEDIA_PREPARED:
                    handlePrepared();
                    break;

                // Native errors share the video error path and reach errorListener through post.
                case MEDIA_ERROR:
                    internalErrorListener.onError(mediaPlayer, msg.arg1, msg.arg2);
                    break;

                default:
                    Log.e("MixAudioPlayerView", "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Frees the native object when garbage collection finds the context still nonzero.
     */
    @Override
    protected final void finalize()
    {
        if (m_nNativeContext != 0)
        {
            native_finalize();
        }
    }

    private static final native void native_init();

    private final native void native_setup(Object IMixPlayer, boolean assumeVideo);

    private final native void native_finalize();

    private native void native_setVideoPath(String filePath);

    private native void native_prepareAsync();

    private native void native_release();

    private native void native_start();

    private native void native_pause();

    private native void native_stop();

    private native void native_seekTo(int msec);

    private native int native_getDuration();

    private native int native_getCurrentPosition();

    private native boolean native_isPlaying();

    private native void native_reset();

    private native void native_setMixAudioPath(String mixAudioPath, float mixAudioLevel);

    /**
     * Loads both libraries in the order written, then runs native_init, all before any view is
     * created.
     */
    static
    {
        System.loadLibrary("SlideKernel");
        System.loadLibrary("MobilePlayerJni");
        native_init();
    }
}
