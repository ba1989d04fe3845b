/*
 * Wraps one MediaPlayer per opened video behind a small state machine. setDataSource releases any
 * old player, and openVideo builds a new one, wires its callbacks and starts an asynchronous
 * prepare. onPlayerPrepared then applies a stored seek, tells the listener and starts playback if
 * start() came early. Every callback first checks that its MediaPlayer is still the current one,
 * so events from a released player are dropped. setState is the single place that starts or stops
 * progress ticks and reports play changes.
 */
package com.landerix.kx.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video on a TextureView through android.media.MediaPlayer. setDataSource prepares the
 * video in the background; start() plays it as soon as it is prepared. The player listener hears
 * preparation, play/pause, progress (every half second while playing), buffering, seeks,
 * completion and errors; a tap on the view shows or hides the caller's controls through it. Only
 * one player may be preparing at a time: start() on another one reports startFail to its state
 * listener. prepareMove() keeps the picture alive while the view is moved to another parent.
 */
public class TextureViewPlayer extends TextureView implements TextureView.SurfaceTextureListener {

    /** Hears a player's events. Every method but the first three has a default. */
    public interface PlayerListener {
        void onPrepared(TextureViewPlayer player);

        void onCompletion();

        /** True when the error is handled. */
        boolean onError(int what, int extra);

        default void onSeekComplete() {
        }

        /**
         * A listener that only overrides onPlayStateChanged still hears every play and pause
         * through this default.
         */
        default void onPlayingChanged(boolean playing) {
            onPlayStateChanged();
        }

        default void onPlayStateChanged() {
        }

        default void onProgressChanged(TextureViewPlayer player, int timeMs) {
        }

        /** The playing position; the same as onProgressChanged. */
        default void onPositionChanged(TextureViewPlayer player, long timeMs) {
            onProgressChanged(player, (int) timeMs);
        }

        default void onLoadingChanged(boolean loading) {
        }

        /** Buffering started or ended; the same as onLoadingChanged. */
        default void onBufferingChanged(boolean buffering) {
            onLoadingChanged(buffering);
        }

        default void onBufferingUpdate(TextureViewPlayer player, int percent) {
        }

        default void onControlsVisibilityChanged(boolean visible) {
        }

        default void onFullScreenChanged(boolean fullScreen) {
        }
    }

    /** Hears whether a start was refused and when playback ran to its end. */
    public interface BasePlayerListener {
        void startFail(TextureViewPlayer player);

        void onComplete(TextureViewPlayer player);
    }

    /**
     * isPrepared accepts PREPARED, PLAYING, PAUSED and COMPLETED; in IDLE, PREPARING and ERROR,
     * calls are not passed on to the MediaPlayer.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = -1;

    /**
     * Milliseconds between progress reports.
     */
    private static final long PROGRESS_INTERVAL = 500;

    /** The player that is preparing its video, if any. */
    private static TextureViewPlayer preparingPlayer;

    /**
     * Null when no video is open and replaced on every openVideo; the callbacks compare against it
     * to drop events from older players.
     */
    private MediaPlayer mediaPlayer;
    private String path;
    private int state = STATE_IDLE;
    /**
     * Set by start() before the player is prepared. Pause, errors and releasePlayer clear it, so a
     * pause in between cancels the deferred start.
     */
    private boolean startWhenPrepared;
    /**
     * -1 means no seek is waiting; a seekTo before preparation is stored here and applied in
     * onPlayerPrepared.
     */
    private int pendingSeek = -1;
    private int videoWidth;
    private int videoHeight;
    /**
     * Made from the view's SurfaceTexture; null until the texture is available, and given to each
     * new MediaPlayer.
     */
    private Surface surface;
    /**
     * A SurfaceTexture kept alive during a move and put back on the view when it is attached
     * again.
     */
    private SurfaceTexture keptTexture;
    private boolean moving;
    /**
     * Toggled by taps on the view and only reported; the controls themselves belong to the
     * listener.
     */
    private boolean controlsVisible;
    private PlayerListener playerListener;
    private BasePlayerListener stateListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while playing, so leaving STATE_PLAYING ends the chain even
            // if a run was already queued.
            if (state == STATE_PLAYING && mediaPlayer != null) {
                if (playerListener != null) {
                    playerListener.onProgressChanged(TextureViewPlayer.this, mediaPlayer.getCurrentPosition());
                }
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public TextureViewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers for the SurfaceTexture callbacks that create the Surface the player draws
        // into.
        setSurfaceTextureListener(this);
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setStateListener(BasePlayerListener listener) {
        stateListener = listener;
    }

    /** Opens a video file or URL and prepares it; a video already open is closed first. */
    public void setDataSource(String videoPath) {
        // The old player is released first so its late callbacks fail the identity checks; a
        // pending start or seek from the previous video does not carry over.
        releasePlayer();
        path = videoPath;
        startWhenPrepared = false;
        pendingSeek = -1;
        openVideo();
    }

    /** Opens the URL and plays it once prepared. */
    public void playUrl(String url) {
        setDataSource(url);
        // The prepare is still running here, so start() normally just sets startWhenPrepared and
        // playback begins in onPlayerPrepared.
        start();
    }

    private void openVideo() {
        // With no path (after reset), nothing is opened and mediaPlayer stays null.
        if (path == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        // Stored before the listeners are set, so the mp == mediaPlayer checks accept this
        // player's events from the start.
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared(mp);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A completion from a player that has since been released or replaced is ignored.
                if (mp != mediaPlayer) {
                    return;
                }
                setKeepScreenOn(false);
                setState(STATE_COMPLETED);
                if (playerListener != null) {
                    playerListener.onCompletion();
                }
                if (stateListener != null) {
                    stateListener.onComplete(TextureViewPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors from stale players are reported as unhandled. For the current player, a
                // false result lets MediaPlayer go on to call its completion callback.
                return mp == mediaPlayer && reportError(what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (playerListener != null && mp == mediaPlayer) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        playerListener.onBufferingChanged(true);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        playerListener.onBufferingChanged(false);
                    }
                }
                // False leaves the info unhandled, since these events are only observed here.
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (playerListener != null && mp == mediaPlayer) {
                    playerListener.onBufferingUpdate(TextureViewPlayer.this, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (playerListener != null && mp == mediaPlayer) {
                    playerListener.onSeekComplete();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Feeds isPortraitVideo; unlike the other callbacks it has no stale-player check.
                videoWidth = width;
                videoHeight = height;
            }
        });
        try {
            // Before the texture exists there is no Surface; onSurfaceTextureAvailable attaches
            // one later.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setDataSource(path);
            setState(STATE_PREPARING);
            // Claimed before prepareAsync, so any other player's start() is refused until this one
            // is prepared or fails.
            preparingPlayer = this;
            player.prepareAsync();
        } catch (Exception e) {
            Log.w("TextureViewPlayer", "cannot open " + path, e);
            // Opening failures, such as a bad path or an unreachable URL, take the same route as
            // playback errors: state ERROR and onError.
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        // Cleared only if still ours, since another player's openVideo may have taken the claim in
        // the meantime.
        if (preparingPlayer == this) {
            preparingPlayer = null;
        }
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        setState(STATE_PREPARED);
        // The stored seek is applied before onPrepared, so the listener already sees the requested
        // position.
        if (pendingSeek >= 0) {
            mp.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        if (playerListener != null) {
            playerListener.onPrepared(this);
        }
        // The state is checked again because the onPrepared listener may itself have started,
        // stopped or reset the player.
        if (startWhenPrepared && state == STATE_PREPARED) {
            start();
        }
    }

    /**
     * Clears the prepare claim and any deferred start, then returns whether the listener took the
     * error; returns false when no listener is set.
     */
    private boolean reportError(int what, int extra) {
        if (preparingPlayer == this) {
            preparingPlayer = null;
        }
        setKeepScreenOn(false);
        setState(STATE_ERROR);
        startWhenPrepared = false;
        return playerListener != null && playerListener.onError(what, extra);
    }

    private void setState(int newState) {
        // onPlayingChanged fires only when playing changes, e.g. PLAYING to PAUSED reports false,
        // while PREPARED to IDLE reports nothing.
        boolean wasPlaying = state == STATE_PLAYING;
        state = newState;
        boolean playing = newState == STATE_PLAYING;
        if (playing) {
            // Removing before posting keeps a single progress chain even when PLAYING is set twice
            // in a row.
            removeCallbacks(progressTask);
            post(progressTask);
        } else {
            removeCallbacks(progressTask);
        }
        if (wasPlaying != playing && playerListener != null) {
            playerListener.onPlayingChanged(playing);
        }
    }

    public void start() {
        // While another instance is preparing, this start is refused and only the state listener
        // hears of it.
        if (preparingPlayer != null && preparingPlayer != this) {
            if (stateListener != null) {
                stateListener.startFail(this);
            }
            return;
        }
        // After stop() the path is kept but the player is gone, so the video is opened again and
        // the start waits for preparation.
        if (mediaPlayer == null && path != null) {
            openVideo();
        }
        // Plays at once when prepared, paused or finished; otherwise the start is deferred to
        // onPlayerPrepared.
        if (isPrepared()) {
            mediaPlayer.start();
            setKeepScreenOn(true);
            setState(STATE_PLAYING);
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        // Cleared even when not playing, so pausing during preparation cancels a deferred start.
        startWhenPrepared = false;
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setKeepScreenOn(false);
            setState(STATE_PAUSED);
        }
    }

    /** Stops playback and closes the video; start() opens it again. */
    public void stop() {
        // Unlike reset(), the path and video size are kept.
        releasePlayer();
    }

    /** Stops playback and forgets the video. */
    public void reset() {
        releasePlayer();
        path = null;
        videoWidth = 0;
        videoHeight = 0;
    }

    /** Stops playback, forgets the video and the listeners. */
    public void release() {
        reset();
        // The listeners are dropped after reset, so the final onPlayingChanged(false) from
        // releasePlayer still reaches them.
        playerListener = null;
        stateListener = null;
        if (surface != null) {
            // Only the Surface wrapper is released here; the SurfaceTexture belongs to the view.
            surface.release();
            surface = null;
        }
    }

    private void releasePlayer() {
        // The field is nulled before reset and release, so callbacks fired during teardown fail
        // the identity checks.
        startWhenPrepared = false;
        if (preparingPlayer == this) {
            preparingPlayer = null;
        }
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.reset();
            } catch (IllegalStateException e) {
                // Reset is refused in some states; release below frees it anyway.
            }
            player.release();
        }
        setKeepScreenOn(false);
        // Moving to IDLE stops the progress ticks and, if the video was playing, reports
        // onPlayingChanged(false).
        setState(STATE_IDLE);
    }

    public void seekTo(int msec) {
        if (isPrepared()) {
            mediaPlayer.seekTo(msec);
        } else {
            // Before preparation only the last requested position is kept.
            pendingSeek = msec;
        }
    }

    public boolean isPrepared() {
        return mediaPlayer != null
                && (state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED);
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getDuration() {
        // Returns 0 while no video is prepared instead of querying a MediaPlayer in an unprepared
        // state.
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** True when the video is taller than it is wide. */
    public boolean isPortraitVideo() {
        // False while the size is unknown, since 0 is not greater than 0.
        return videoHeight > videoWidth;
    }

    public void hideControls() {
        // Reports only when the controls were visible, so repeated calls are silent.
        if (controlsVisible) {
            controlsVisible = false;
            if (playerListener != null) {
                playerListener.onControlsVisibilityChanged(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling runs first; returning true keeps the rest of the gesture coming here,
        // so ACTION_UP arrives.
        super.onTouchEvent(event);
        // Every finished tap, short or long, toggles the controls.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            controlsVisible = !controlsVisible;
            if (playerListener != null) {
                playerListener.onControlsVisibilityChanged(controlsVisible);
            }
        }
        return true;
    }

    /** Call before taking the view out of its parent to add it elsewhere: the picture is kept. */
    public void prepareMove() {
        // Must be called before removal, because onSurfaceTextureDestroyed reads this flag when
        // the view is detached.
        moving = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (keptTexture != null) {
            // The view may already hold this texture; setting it again is skipped.
            if (getSurfaceTexture() != keptTexture) {
                setSurfaceTexture(keptTexture);
            }
            keptTexture = null;
        }
        // Cleared on every attach, so a later detach without prepareMove frees the surface as
        // usual.
        moving = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (surface != null) {
            // A Surface from an earlier texture is released before the new one is wrapped.
            surface.release();
        }
        surface = new Surface(texture);
        // A player opened before the texture existed gets its picture now.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (moving) {
            // Kept for the new parent; the player goes on drawing into it.
            keptTexture = texture;
            // False tells TextureView not to release the SurfaceTexture, so onAttachedToWindow can
            // reuse it.
            return false;
        }
        // The player is detached before its Surface is released; returning true lets TextureView
        // release the texture.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
