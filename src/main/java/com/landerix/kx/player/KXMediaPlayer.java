/*
 * Puts two playback back ends behind one API: the platform MediaPlayer and a native player reached
 * through JNI. setDataSource picks the back end: paths ending in ".m3u8", or any path when
 * forceExternal is set, go native, and all others go to a new MediaPlayer. Each later control call
 * checks m_nNativeContext first and mediaPlayer second, and does nothing when neither is set, so
 * setDataSource must come first. Events from either back end reach the same five listener fields.
 * System callbacks are forwarded directly by adapter objects. Native events come through
 * postEventFromNative and are posted to a PlayerHandler on a looper thread.
 */
package com.landerix.kx.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.landerix.kx.slide.SlideUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class KXMediaPlayer
{
    /**
     * The system back end; stays null until setDataSource takes the non-native branch.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Receives native events. It is only built on the native branch, and postEventFromNative drops
     * events while it is null.
     */
    private PlayerHandler eventHandler;
    
    /**
     * Listener fields are read when each event fires, so setting them before or after
     * setDataSource both take effect for later events.
     */
    private PreparedListener preparedListener;

    private CompletionListener completionListener;

    private ErrorListener errorListener;

    private InfoListener infoListener;

    private VideoSizeListener videoSizeListener;

    private Context context;

    private Surface surface;
    
    private SurfaceHolder surfaceHolder;
    
    public KXMediaPlayer(Context context)
    {
        this.context = context;
    }
    
    /**
     * Chooses the back end and hands it the path. On the native branch no platform exception is
     * raised. On the system branch, exceptions from MediaPlayer.setDataSource reach the caller.
     */
    public final void setDataSource(String path, boolean forceExternal) throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException
    {
        // Trimming lets a path such as "clip.m3u8 " still match the suffix test. A null path
        // throws NullPointerException here.
        path = path.trim();
        if (path.endsWith(".m3u8") || forceExternal)
        {
            // Native events are delivered on the calling thread's looper if it has one, otherwise
            // on the main looper.
            Looper looper;
            if ((looper = Looper.myLooper()) != null)
                eventHandler = new PlayerHandler(this, looper);
            else if ((looper = Looper.getMainLooper()) != null)
                eventHandler = new PlayerHandler(this, looper);
            else
                eventHandler = null;

            // The weak reference lets native code call back into postEventFromNative without
            // keeping this object alive. The check below treats a nonzero m_nNativeContext after
            // this call as a successful setup.
            native_setup(new WeakReference<KXMediaPlayer>(this), SlideUtils.isDebuggable());
            // If setup left the context at zero, no data source is set and later calls fall
            // through to mediaPlayer.
            if (m_nNativeContext != 0)
                native_setDataSource(path);
        }
        else
        {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
            {
                @Override
                public final boolean onInfo(MediaPlayer mp, int what, int extra)
                {
                    // With no listener this returns false, which tells MediaPlayer the info event
                    // was not handled.
                    boolean retval = false;
                    if (infoListener != null)
                        retval = infoListener.onInfo2(what);
                    return retval;
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public final boolean onError(MediaPlayer mp, int what, int extra)
                {
                    // Returning false makes MediaPlayer call its completion listener next.
                    // PlayerHandler follows the same rule for native errors.
                    boolean retval = false;
                    if (errorListener != null)
                        retval = errorListener.onError2(what, extra);
                    return retval;
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public final void onPrepared(MediaPlayer mp)
                {
                    if (preparedListener != null)
                        preparedListener.onPrepared2(KXMediaPlayer.this);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public final void onCompletion(MediaPlayer mp)
                {
                    if (completionListener != null)
                        completionListener.onCompletion2();
                }
            });

            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
            {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
                {
                    if (videoSizeListener != null)
                        videoSizeListener.onVideoSizeChanged2(width, height);
                }
            });
            // Called after every adapter is installed, so no early event is missed. IOException
            // from here reaches the caller.
            mediaPlayer.setDataSource(path);
        }
    }

    public final void setSurface(Surface surface)
    {
        Log.d("KXMediaPlayer", "setSurface");
        this.surface = surface;
        if (m_nNativeContext != 0)
            native_setVideoSurface(surface);
        else if (mediaPlayer != null)
            mediaPlayer.setSurface(surface);
    }

    /**
     * On the native branch only the holder's Surface is passed on, so a null holder throws
     * NullPointerException there.
     */
    public final void setDisplay(SurfaceHolder surfaceHolder)
    {
        this.surfaceHolder = surfaceHolder;
        if (m_nNativeContext != 0)
        {
            Log.d("KXMediaPlayer", "setDisplay native");
            native_setVideoSurface(this.surfaceHolder.getSurface());
        }
        else if (mediaPlayer != null)
        {
            Log.d("KXMediaPlayer", "setDisplay system");
            mediaPlayer.setDisplay(this.surfaceHolder);
        }
    }

    public final void seekTo(int msec) throws IllegalStateException
    {
        Log.d("KXMediaPlayer", "seekTo:" + msec);
        if (m_nNativeContext != 0)
            native_seekTo(msec);
        else if (mediaPlayer != null)
            mediaPlayer.seekTo(msec);
    }

    /**
     * Only the system back end is affected; the native branch ignores this call.
     */
    public final void setAudioStreamType()
    {
        if (mediaPlayer != null)
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Completion is reported through preparedListener, either by the adapter or by PlayerHandler
     * on MEDIA_PLAYER_EVENT_PREPARED.
     */
    public final void prepareAsync() throws IllegalStateException
    {
        if (m_nNativeContext != 0)
            native_prepareAsync();
        else if (mediaPlayer != null)
            mediaPlayer.prepareAsync();
    }
    
    public final void reset()
    {
        Log.d("KXMediaPlayer", "reset");
        if (m_nNativeContext != 0)
            native_reset();
        else if (mediaPlayer != null)
            mediaPlayer.reset();
    }
    
    /**
     * Listeners are cleared before the back end is released, so completion, error, info or
     * prepared events arriving during or after release find null fields and are dropped.
     */
    public final void release()
    {
        Log.d("KXMediaPlayer", "release");
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        
        if (m_nNativeContext != 0)
            native_release();
        else if (mediaPlayer != null)
            mediaPlayer.release();
        surface = null;
        surfaceHolder = null;
    }
    
    public final boolean isPlaying()
    {
        return (m_nNativeContext != 0) ? native_isPlaying() : (mediaPlayer != null ? mediaPlayer.isPlaying() : false);
    }

    public final void start() throws IllegalStateException
    {
        Log.d("KXMediaPlayer", "start");
        if (m_nNativeContext != 0)
            native_start();
        else if (mediaPlayer != null)
            mediaPlayer.start();

    }
    
    public final void pause() throws IllegalStateException
    {
        Log.d("KXMediaPlayer", "pause");
        if (m_nNativeContext != 0)
            native_pause();
        else if (mediaPlayer != null)
            mediaPlayer.pause();
    }
    
    public final void stop() throws IllegalStateException
    {
        Log.d("KXMediaPlayer", "stop");
        if (m_nNativeContext != 0)
            native_stop();
        else if (mediaPlayer != null)
            mediaPlayer.stop();
    }
    
    /**
     * Returns -1 with no back end, while getDuration returns 0 in the same case.
     */
    public final int getCurrentPosition()
    {
        return (m_nNativeContext != 0) ? native_getCurrentPosition() : (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : -1);
    }

    public final int getDuration()
    {
        return (m_nNativeContext != 0) ? native_getDuration() : (mediaPlayer != null ? mediaPlayer.getDuration() : 0);
    }

    public final void setOnPreparedListener(PreparedListener listener)
    {
        preparedListener = listener;
    }

    public final void setOnCompletionListener(CompletionListener listener)
    {
        completionListener = listener;
    }
    
    public final void setOnErrorListener(ErrorListener listener)
    {
        errorListener = listener;
    }
    
    public final void setOnInfoListener(InfoListener listener)
    {
        infoListener = listener;
    }
    
    public final void setOnVideoSizeChangedListener(VideoSizeListener listener)
    {
        videoSizeListener = listener;
    }
    
    public static interface PreparedListener
    {
        void onPrepared2(KXMediaPlayer player);
    }

    public static interface CompletionListener
    {
        void onCompletion2();
    }

    public static interface ErrorListener
    {
        /**
         * True means the error was handled. False, or no listener at all, makes the native path
         * also call onCompletion2.
         */
        boolean onError2(int what, int extra);
    }

    public static interface InfoListener
    {
        boolean onInfo2(int what);
    }
    
    public static interface VideoSizeListener
    {
        void onVideoSizeChanged2(int width, int height);
    }

    /**
     * No Java code here assigns this field; it is filled by native code. Every routing method uses
     * a nonzero value to select the native back end.
     */
    private int m_nNativeContext;
    /**
     * Run once from the static initializer, before any instance exists.
     */
    private static final native void native_init();
    private final native void native_setup(Object IKXPlayer, boolean forceExternal);
    private final native void native_finalize();
    private native void native_setDataSource(String filePath);
    private native void native_setVideoSurface(Surface surface);
    private native void native_reset();
    private native void native_prepareAsync();
    private native void native_release();
    private native void native_start();
    private native void native_pause();
    private native void native_stop();
    private native void native_seekTo(int npt);
    private native int native_getDuration();
    private native int native_getCurrentPosition();
    private native boolean native_isPlaying();
    
    /**
     * Not called from Java code here. It receives the weak reference given to native_setup. If the
     * player has already been collected, or has no handler, the event is dropped. Otherwise it is
     * queued on the handler's looper, so listeners run on that thread and not on the caller's
     * thread.
     */
    private static void postEventFromNative(Object player_class_ref, int what, int arg1, int arg2, Object obj)
    {
        KXMediaPlayer player = (KXMediaPlayer) ((WeakReference<KXMediaPlayer>) player_class_ref).get();
        if (player == null)
            return;
        if (player.eventHandler != null)
        {
            Message m = player.eventHandler.obtainMessage(what, arg1, arg2, obj);
            player.eventHandler.sendMessage(m);
        }
    }

    /**
     * The what codes that PlayerHandler switches on. Code 0 is ignored, and any other code is
     * logged as unknown.
     */
    public static final int MEDIA_PLAYER_EVENT_INFO = 200;
    public static final int MEDIA_PLAYER_EVENT_PREPARED = 1;
    public static final int MEDIA_PLAYER_EVENT_ERROR = 100;
    public static final int MEDIA_PLAYER_EVENT_COMPLETION = 2;
    public static final int MEDIA_PLAYER_EVENT_VIDEOSIZECHANGED = 5;
    
    /**
     * An inner class, so listener fields are read through KXMediaPlayer.this. The player field is
     * only used for the context check and the prepared callback; setDataSource passes the same
     * instance for both.
     */
    @SuppressLint("HandlerLeak")
    private final class PlayerHandler extends Handler
    {
        private KXMediaPlayer player;

        public PlayerHandler(KXMediaPlayer player, Looper looper)
        {
            super(looper);
            this.player = player;
        }

        @Override
        public final void handleMessage(Message msg)
        {
            // Once the native context is zero, queued events are dropped rather than delivered to
            // listeners.
            if (player.m_nNativeContext == 0)
            {
                Log.w("KXMediaPlayer", "mediaplayer went away with unhandled events");
                return;
            }
            switch (msg.what)
            {
                // event 0 needs no handling
                case 0:
                    break;

                case MEDIA_PLAYER_EVENT_PREPARED:
                    if (KXMediaPlayer.this.preparedListener != null)
                        KXMediaPlayer.this.preparedListener.onPrepared2(player);
                    break;

                // If the listener is absent or returns false, onCompletion2 follows, matching the
                // system adapter's behaviour.
                case MEDIA_PLAYER_EVENT_ERROR:
                    Log.e("KXMediaPlayer", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    boolean error_was_handled = false;
                    if (KXMediaPlayer.this.errorListener != null)
                        error_was_handled = KXMediaPlayer.this.errorListener.onError2(msg.arg1, msg.arg2);
                    if (KXMediaPlayer.this.completionListener != null && !error_was_handled)
                        KXMediaPlayer.this.completionListener.onCompletion2();
                    break;

                case MEDIA_PLAYER_EVENT_INFO:
                    // Info code 700 is still passed to the listener, just without the log line.
                    if (msg.arg1 != 700)
                    {
                        Log.i("KXMediaPlayer", "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                    }
                    if (KXMediaPlayer.this.infoListener != null)
                        KXMediaPlayer.this.infoListener.onInfo2(msg.arg1);
                    break;

                case MEDIA_PLAYER_EVENT_COMPLETION:
                    if (KXMediaPlayer.this.completionListener != null)
                        KXMediaPlayer.this.completionListener.onCompletion2();
                    break;
                    
                case MEDIA_PLAYER_EVENT_VIDEOSIZECHANGED:
                    if (KXMediaPlayer.this.videoSizeListener != null)
                        KXMediaPlayer.this.videoSizeListener.onVideoSizeChanged2(msg.arg1, msg.arg2);
                    break;

                default:
                    Log.e("KXMediaPlayer", "Unknown message type " + msg.what);
            }
        }
    }
    
    /**
     * Frees the native object when garbage collection reaches a player whose context is still
     * nonzero.
     */
    @Override
    protected void finalize()
    {
        if (m_nNativeContext != 0)
        {
            native_finalize();
        }
    }

    /**
     * Runs when the class first loads: both libraries load in the order written, then native_init.
     * A missing library throws UnsatisfiedLinkError here, before any player can be created.
     */
    static
    {
        System.loadLibrary("SlideKernel");
        System.loadLibrary("MobilePlayerJni");
        native_init();
    }
}
