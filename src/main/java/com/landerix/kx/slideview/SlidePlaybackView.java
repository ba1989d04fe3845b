/*
 * Plays and exports slide shows on a GL surface by driving a native editing engine through
 * MobileSlideEditorJni. Callers register a PlaybackListener, set the audio mix and overlay videos,
 * then call prepareWithMoments or prepareFromTimeline. Preparation runs as a background task that
 * rebuilds the SlideStyleBuilder timeline, sends the audio and encode settings to the engine and,
 * on success, marks the view prepared and makes it engineOwner. start, pause, stopPlayback and
 * seekTo act on the engine through the preparing, prepared, playing and paused flags, which are
 * guarded by the view's monitor, while PlaybackRenderer steps through GL-side readiness. Listener
 * callbacks are posted to a main-looper handler, and exportVideo runs the engine's save on a
 * background task while progress is polled every 500 ms.
 */
package com.landerix.kx.slideview;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.MediaController;

import com.rd.dialog.AppUtils;
import com.rd.dialog.ErrorLogger;
import com.rd.dialog.Logger2;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.TaskExecutor;
import com.landerix.kx.MobileSlideEditorJni;
import com.landerix.kx.MobileSlideFilterJni;
import com.landerix.kx.R;
import com.landerix.kx.device.CpuInfo;
import com.landerix.kx.modal.AudioClip;
import com.landerix.kx.modal.MediaElement;
import com.landerix.kx.modal.MediaObject;
import com.landerix.kx.modal.Moment2;
import com.landerix.kx.modal.MixVideoInfo;
import com.landerix.kx.slide.SlideStyleBuilder;
import com.landerix.kx.slide.SlideUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class SlidePlaybackView extends GL2ViewBase implements MediaController.MediaPlayerControl {
    /**
     * Polls export progress on the main handler. Each run passes the engine's progress to the
     * listener; a false reply stops the engine's edit and ends polling, and any other reply
     * reposts the task 500 ms later. Polling also stops once exporting is true, which
     * doInBackground sets after the save call returns.
     */
    protected Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            if (listener != null && !exporting) {
                int result = MobileSlideEditorJni.getMediaEditProgress();
                exportStopped = !listener.onProgress(result);
                if (exportStopped) {
                    MobileSlideEditorJni.stopMediaEdit();
                } else {
                    mainHandler.postDelayed(this, 500);
                }
            }
        }
    };
    protected SlidePlaybackView.PlaybackListener listener;
    /**
     * Holds the last speed or mode passed to applyMoments or changeMode; getMode returns it as is,
     * even when changeMode did not apply it.
     */
    private int playMode = 2;
    /**
     * Set when the listener declines further progress or when the engine's result carries the
     * cancel bit, and reported to onExportFinished as the user-cancel flag.
     */
    protected boolean exportStopped;
    /**
     * Cleared when an export starts and set once the engine's save call returns, which stops
     * progressTask from rescheduling itself.
     */
    protected boolean exporting;
    // 滤镜素材
    private ArrayList<String> filterAssets = new ArrayList<String>();
    // 时间轴
    protected SlideStyleBuilder timeline = new SlideStyleBuilder();
    private PlaybackRenderer renderer;
    private int videoWidth;
    private int videoHeight;
    private int encodeBitrate;
    private int encodeFps;
    /**
     * Gates overlay track drawing in onDrawMainVideo.
     */
    private boolean overlayActive = false;
    /**
     * Ensures loadFilters copies and registers filter assets only once per view, even if some
     * assets failed.
     */
    private boolean filtersLoaded = false;
    /**
     * Playback flags read and written under the view's monitor. When playing is set while
     * preparing, it records a start request that applyAndPrepare carries out after preparation
     * succeeds.
     */
    boolean playing;
    boolean paused;
    boolean preparing;
    boolean prepared;
    boolean completed;
    // the view the engine's timeline belongs to, and the view last resumed
    private static SlidePlaybackView engineOwner;
    private static SlidePlaybackView resumedView;
    // 应用手势
    private GestureDetector gestureDetector;
    // 不进行播放器准备
    private boolean suppressPreparePlayback;
    /**
     * All 16 entries start at 1f. This array is passed to an overlay player's updateTexture and
     * returned from onDrawMainVideo when a track handles the command.
     */
    private float[] overlayMatrix;
    /**
     * Overlay track players keyed by layer, as looked up in onDrawMainVideo.
     */
    private SparseArray<SlideMediaPlayer> trackPlayers;
    /**
     * Overlay videos keyed by the hash of their file path, so adding a second video with the same
     * path (or the same hash) replaces the earlier entry.
     */
    private SparseArray<MixVideoInfo> mixVideos;
    private AudioClip audioMix;
    /**
     * Posts listener callbacks and the export progress poll to the context's main looper.
     */
    private Handler mainHandler;

    public SlidePlaybackView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // 设置内存不足状态
        timeline.setSingleSlideMode(AppUtils.getAvailableMemory(ctx) < 100000L);
        gestureDetector = new GestureDetector(ctx, new GestureHandler());
        // 预览不准备
        suppressPreparePlayback = false;
        overlayMatrix = new float[16];
        for (int i = 0; i < overlayMatrix.length; i++) {
            overlayMatrix[i] = 1f;
        }
        trackPlayers = new SparseArray<>();
        mixVideos = new SparseArray<>();
        audioMix = new AudioClip();
        mainHandler = new Handler(ctx.getMainLooper());
    }

    /**
     * 增加滤镜素材文件名
     */
    public final void addFilterAsset(String path) {
        filterAssets.add(path);
    }

    /**
     * 注册播放器监听器接口
     */
    public final void setListener(SlidePlaybackView.PlaybackListener l) {
        this.listener = l;
    }

    // 播放器已经准备完毕
    final void notifyListenerReady() {
        // Called by PlaybackRenderer once the view range is set. It posts onPrepared only when a
        // listener exists and the view is neither prepared nor preparing, so a surface rebuild
        // after preparation does not repeat the callback.
        synchronized (this) {
            if (listener == null || prepared || preparing) {
                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPrepared();
                }
            });
        }
    }

    // 重新进入View继续之前播放状态
    @Override
    public final void resumeView() {
        super.resumeView();
        resumeTracks();
    }

    @Override
    public void onActivityResume() {
        // Recorded before the base resume so that isReloadRequired can compare it with
        // engineOwner.
        resumedView = this;
        super.onActivityResume();
    }

    /**
     * True when the resumed view was prepared but the engine now holds another view's timeline (or
     * none), so that view must prepare its moments again.
     */
    public static boolean isReloadRequired() {
        return resumedView != null && resumedView.isPrepared() && engineOwner != resumedView;
    }

    public static boolean isEditorReady() {
        // Reports the engine's own isPlaying result, independent of any view's prepared flag.
        return MobileSlideEditorJni.isPlaying();
    }

    public final boolean exportVideo(final String outFilePath) {
        // Export needs a prepared engine. Returning true only means the background task was
        // queued; success or cancellation arrives later through onExportFinished.
        if (!prepared) {
            return false;
        }

        // Reset so that a cancel from an earlier export does not carry into this export's result.
        exportStopped = false;
        TaskExecutor.executeBackground(new TaskExecutor.ProgressTask() {
            private boolean running = false;

            @Override
            public void onStart() {
                // exporting stays false while the engine saves, which keeps progressTask polling.
                SlidePlaybackView.this.exporting = false;
                setKeepScreenOn(true);

                if (listener != null) {
                    listener.onExportStarted();
                }
            }

            @Override
            public void doInBackground() {
                SlideUtils.startTimer();
                // The progress poll is posted before the save call so the listener sees progress
                // while it runs, and it is removed after the call returns.
                mainHandler.post(progressTask);
                int result = MobileSlideEditorJni.editAndSaveMedia(outFilePath);
                exporting = true;
                running = result > 0;

                if (!running) {
                    // Only a positive result counts as success. A non-positive result is negated
                    // and tested for bit 0x10000 to tell a cancel from an error: -0x10001 becomes
                    // 0x10001, the bit is set, and it counts as cancelled; -5 becomes 5, the bit
                    // is clear, and it is logged as a failure.
                    if ((-result & 0x10000) == 0x10000) {
                        // 用户取消
                        exportStopped = true;
                    } else {
                        Log.e("SlidePlaybackView", "saveSlideVideo failed,ret:" + result);
                        ErrorLogger.log("SlidePlaybackView: saveSlideVideo failed,ret:" + result);
                    }
                } else {
                    SlideUtils.logElapsed("SlidePlaybackView", "Save video");
                }

                mainHandler.removeCallbacks(progressTask);
            }

            @Override
            public void onFinish() {
                setKeepScreenOn(false);

                if (listener != null) {
                    // succeed is true only when editAndSaveMedia returned a positive value.
                    listener.onExportFinished(running, exportStopped);
                }
            }
        });
        return true;
    }

    // 不进行播放器准备
    public final void disablePreparePlayback() {
        // From now on, builds pass true to timeline.build and applyAndPrepare skips the engine's
        // preparePlayback step, yet preparation still ends with the view marked prepared.
        suppressPreparePlayback = true;
    }

    /**
     * Call this last, because it nulls timeline and most other methods dereference it. It also
     * clears overlay videos and track players and releases the engine's playback.
     */
    public final void release() {
        mainHandler.removeCallbacks(progressTask);
        // 清除叠加视频列表
        clearMixVideos();
        // 停止所有叠加轨道
        while (trackPlayers.size() > 0) {
            int trackID = trackPlayers.keyAt(0);
            trackPlayers.remove(trackID);

            MediaPlayer sp = trackPlayers.get(trackID);
            if (sp != null) {
                sp.stop();
                sp.release();
            }
        }

        timeline.release();
        timeline = null;
        // Clearing the static references keeps isReloadRequired from comparing against a released
        // view.
        if (engineOwner == this) engineOwner = null;
        if (resumedView == this) resumedView = null;
        SlideUtils.deleteFilesWithPrefix("kxp_caption_");
        MobileSlideEditorJni.releasePlayback();
    }

    /**
     * Only stores the path and range. They reach the engine on the next prepare, on applyMoments,
     * on the changeMode split, or when start begins playback from stopped. The method always
     * returns true.
     */
    public final boolean setAudioMix(String audioFilePath, int startMs, int endMs) {
        audioMix.setAudioFilePath(audioFilePath);
        audioMix.setMixRange(startMs, endMs);
        return true;
    }

    public final String getAudioFilePath() {
        return audioMix.getAudioFilePath();
    }

    public final int getAudioStartPosition() {
        return audioMix.getStartPosition();
    }

    public final int getAudioEndPosition() {
        return audioMix.getEndPostion();
    }

    public final boolean addMixVideo(MixVideoInfo video) {
        boolean result = false;
        synchronized (this) {
            // Rejected while preparing, so the list does not change during applyAndPrepare's loop
            // over it. Also rejected when the info or its path is null or empty.
            if (!preparing) {
                if (null != video && !TextUtils.isEmpty(video.getMixVideoFilePath())) {
                    int key = video.getMixVideoFilePath().hashCode();
                    mixVideos.append(key, video);
                    result = true;
                }
            }
        }
        return result;
    }

    public final void clearMixVideos() {
        synchronized (this) {
            mixVideos.clear();
        }
    }

    public final MixVideoInfo[] getMixVideos() {
        // Returns null rather than an empty array when nothing is registered, and the items come
        // in ascending key order, which means ascending path hash.
        if (mixVideos.size() > 0) {
            MixVideoInfo[] items = new MixVideoInfo[mixVideos.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = mixVideos.valueAt(i);
            }
            return items;
        }
        return null;
    }

    public final boolean isPrepared() {
        synchronized (this) {
            return prepared;
        }
    }

    /**
     * 根据帧列表更改播放速度
     *
     * @param moments  帧列表
     * @param slideSpd 速度类型
     */
    private boolean applyMoments(ArrayList<Moment2> moments, int slideSpd) {
        // Repeats the timeline and engine setup of applyAndPrepare, using the stored size and
        // encode settings, but without overlay videos or playback preparation. Each engine call
        // runs only if the previous one returned a positive value. The result is true only when
        // both engine calls and timeline.build succeed, after which slideSpd is applied.
        playMode = slideSpd;
        // 准备时间轴
        timeline.clearAll();
        for (Moment2 moment : moments) {
            timeline.addMoment(moment);
        }

        // 合成视频
        MobileSlideEditorJni.resetMediaObjects();
        int mixAudioResult = MobileSlideEditorJni.addMixAudio(audioMix.getAudioFilePath(), audioMix.getStartPosition(),
                audioMix.getEndPostion());
        int setParamResult = 0;
        if (mixAudioResult > 0) {
            setParamResult = MobileSlideEditorJni.setMediaEditAndSaveParams(videoWidth, videoHeight,
                    encodeBitrate, encodeFps);
        }
        boolean result = false;
        if (mixAudioResult > 0 && setParamResult > 0) {
            // 创建视频时间轴
            if (timeline.build(suppressPreparePlayback, videoWidth, videoHeight)) {
                timeline.setSlideSpeed(slideSpd);
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取播放模式
     */
    public final int getMode() {
        return playMode;
    }

    /**
     * 更改播放模式
     */
    public final int changeMode(int currentMode) {
        // Return codes: 1 means the mode was applied, 2 means music sync kept the split timeline,
        // 3 means music sync rebuilt the earlier moments, and 0 means the timeline rejected the
        // speed.
        final int CHANGE_MODE_SUCCEED = 1;
        final int CHANGE_MODE_OVER_LIMIT = 2;
        final int CHANGE_MODE_ABORT = 0;
        final int CHANGE_MODE_RESTORE = 3;

        // playMode is updated even when the call ends in 0 or 3.
        this.playMode = currentMode;
        // Mode 4 (music sync) splits the timeline only when it is shorter than the audio: each
        // moment becomes one moment per media element with an empty layout name, so two moments of
        // three elements each become six single-element moments.
        if (currentMode == 4) { // 音乐同步
            int oldMode = timeline.getSlideSpeed();
            timeline.setSlideSpeed(currentMode);
            if (timeline.getTotalDuration() < audioMix.getAudioDuration()) { // 音乐长度大于视频长度
                ArrayList<Moment2> moments = new ArrayList<Moment2>();
                // A snapshot taken before clearAll, which the restore paths hand back to
                // applyMoments.
                moments.addAll(timeline.getMoments());
                // 先把数据拆分开
                timeline.clearAll();
                Moment2 copyMoment;
                for (Moment2 moment : moments) {
                    for (MediaElement source : moment.getMediaElements()) {
                        copyMoment = moment.newInstance();
                        copyMoment.setMomentLayoutName("");
                        copyMoment.getMediaElements().add(source);
                        timeline.addMoment(copyMoment);
                    }
                }
                // 设置MobileSlideEditorJni拆分后moments
                int afterSplitMixAudioResult = CHANGE_MODE_ABORT;
                int afterSplitSetParamResult = CHANGE_MODE_ABORT;

                // The engine is reset and given the audio and encode settings again, and the split
                // timeline is rebuilt before its duration is compared with the audio.
                MobileSlideEditorJni.resetMediaObjects();
                // 重新再设置一次moments,然后在判断 音乐长度是否大于视频长度
                afterSplitMixAudioResult = MobileSlideEditorJni.addMixAudio(audioMix.getAudioFilePath(), audioMix.getStartPosition(),
                        audioMix.getEndPostion());
                if (afterSplitMixAudioResult > 0) {
                    afterSplitSetParamResult = MobileSlideEditorJni.setMediaEditAndSaveParams(
                            videoWidth, videoHeight, encodeBitrate, encodeFps);
                }
                if (afterSplitMixAudioResult > 0 && afterSplitSetParamResult > 0
                        && timeline.build(suppressPreparePlayback, videoWidth, videoHeight)) {
                    // 拆分成功之后的时间和 音乐的时间
                    if (timeline.getTotalDuration() < audioMix.getAudioDuration()) {
                        // 如果拆分后还是小于音乐的时间
                        // 返回拆前的数据
                        boolean restoreResult = applyMoments(moments, oldMode);
                        Logger2.debug("re.  还原到拆分前", restoreResult + "");
                        return CHANGE_MODE_RESTORE;
                    } else {
                        return CHANGE_MODE_OVER_LIMIT;
                    }
                } else {
                    // 设置失败则还原成拆分前的数据
                    applyMoments(moments, oldMode);
                    return CHANGE_MODE_RESTORE;
                }
            }
        } else if (!timeline.setSlideSpeed(currentMode)) {
            return CHANGE_MODE_ABORT;
        }
        return CHANGE_MODE_SUCCEED;
    }

    /**
     * 定位时间轴
     */
    public final boolean setTimelinePosition(int pos) {
        // Forwards pos to the timeline's setVideoFilterType. It returns false only after release
        // has nulled the timeline.
        if (timeline != null) {
            timeline.setVideoFilterType(pos);
            return true;
        }
        return false;
    }

    /**
     * 初始化播放器
     */
    public final boolean prepareWithMoments(final Moment2[] moments, final int width, final int height,
                                            final int bitrate, final int fps) {
        // Negative size, bitrate or fps throws, while zero passes this check and goes on to the
        // engine calls.
        if (bitrate < 0 || fps < 0 || width < 0 || height < 0) {
            throw new InvalidParameterException("参数错误");
        }
        // Only one preparation may run at a time, so a second call while preparing returns false.
        // prepared is cleared here so that start and the position getters treat the view as
        // unprepared until applyAndPrepare finishes.
        synchronized (this) {
            if (preparing) {
                return false;
            }
            preparing = true;
            prepared = false;
        }
        // Filter loading and engine setup run off the calling thread, and the outcome is reported
        // through onReady or onError.
        TaskExecutor.executeBackground(new Runnable() {

            @Override
            public void run() {
                loadFilters();
                applyAndPrepare(moments, width, height, bitrate, fps);
            }
        });
        return true;
    }

    /**
     * Prepares again from the moments already in the timeline, using the size and encode settings
     * stored by the last applyAndPrepare; these are still 0 if none has run.
     */
    public final boolean prepareFromTimeline() {
        if (encodeBitrate < 0 || encodeFps < 0 || videoWidth < 0 || videoHeight < 0) {
            throw new InvalidParameterException("参数错误");
        }

        synchronized (this) {
            if (preparing) {
                return false;
            }
            preparing = true;
            prepared = false;
        }

        TaskExecutor.executeBackground(new Runnable() {

            @Override
            public void run() {
                loadFilters();
                ArrayList<Moment2> momentList = timeline.getMoments();
                // The moments are copied to an array before applyAndPrepare calls clearAll on the
                // timeline and adds them back.
                Moment2[] moments = new Moment2[momentList.size()];
                for (int i = 0, count = momentList.size(); i < count; i++) {
                    moments[i] = momentList.get(i);
                }
                applyAndPrepare(moments, videoWidth, videoHeight, encodeBitrate, encodeFps);
            }
        });
        return true;
    }

    /**
     * Runs on the preparation thread and calls timeline.play first. For each registered asset, it
     * makes sure a copy exists at StorageUtil's filter path and passes that path to
     * timeline.setMusicPath. An asset that throws IOException is printed and skipped, and
     * filtersLoaded is still set, so it is never retried.
     */
    protected final void loadFilters() {
        if (!filtersLoaded) {
            timeline.play();
            for (int i = 0; i < filterAssets.size(); i++) {
                final String assetFileName = filterAssets.get(i);
                // 拷贝滤镜素材
                final String path = StorageUtil.getPath("filter", assetFileName);
                try {
                    File fileDecrypted = new File(path);
                    if (fileDecrypted.exists()) {
                        // 大小不一致时重新拷贝
                        long tempSize = AppUtils.getAssetSize(getResources().getAssets(), assetFileName);
                        // An existing copy is replaced only when its length differs from the asset
                        // size, so a changed asset with the same size keeps the old copy.
                        if (tempSize != fileDecrypted.length()) {
                            AppUtils.copyAsset(getResources().getAssets(), assetFileName, path);
                        }
                    } else {
                        // 初次拷贝
                        AppUtils.copyAsset(getResources().getAssets(), assetFileName, path);
                    }
                    // 加载滤镜到时间轴
                    timeline.setMusicPath(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            filtersLoaded = true;
        }
    }

    /**
     * 应用时间轴并准备
     */
    protected final void applyAndPrepare(Moment2[] moments, int width, int height,
                                         int bitrate, int fps) {
        // Stored before any engine call so that prepareFromTimeline and applyMoments reuse these
        // settings even when this preparation fails.
        videoWidth = width;
        videoHeight = height;
        encodeBitrate = bitrate;
        encodeFps = fps;

        //准备时间轴
        timeline.clearAll();
        for (Moment2 moment : moments) {
            timeline.addMoment(moment);
        }
        // 合成视频
        MobileSlideEditorJni.resetMediaObjects();
        int mixAudioResult = MobileSlideEditorJni.addMixAudio(audioMix.getAudioFilePath(), audioMix.getStartPosition(),
                audioMix.getEndPostion());
        int setParamResult = 0;
        if (mixAudioResult > 0) {
            setParamResult = MobileSlideEditorJni.setMediaEditAndSaveParams(width, height,
                    bitrate, fps);
        }
        // Each engine step and the timeline build must succeed. Otherwise preparing is cleared and
        // onError reports code -2 with both engine results and the moment count.
        if (mixAudioResult > 0 && setParamResult > 0
                && timeline.build(suppressPreparePlayback, width, height)) {
            for (int i = 0; i < mixVideos.size(); i++) {
                MixVideoInfo videoInfo = mixVideos.valueAt(i);
                MediaObject o = videoInfo.getMixVideoMediaObject();
                // 空Rect则铺满整个视频
                Rect rect = o.getMediaObjectRectange();
                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                    o.setMediaObjectRectange(rect);
                }
                // A range of 0 to 0 means unset and is widened to the whole timeline; with a total
                // duration of 12000, it becomes 0 to 12000.
                if (o.getTimelineFrom() == 0 && o.getTimelineTo() == 0) {
                    o.setTimeLineRange(0, timeline.getTotalDuration());
                }
                o.flush();

                // The optional source video gets the same rectangle and range defaults, and when
                // there is none, null is passed to the engine as src.
                MediaObject src = null;
                if (videoInfo.getSrcVideoInfo() != null) {
                    src = videoInfo.getSrcVideoInfo().getMixVideoMediaObject();
                    rect = src.getMediaObjectRectange();
                    if (rect.isEmpty()) {
                        rect.set(0, 0, width, height);
                        src.setMediaObjectRectange(rect);
                    }
                    if (src.getTimelineFrom() == 0 && src.getTimelineTo() == 0) {
                        src.setTimeLineRange(0, timeline.getTotalDuration());
                    }

                    src.flush();
                }
                long addResult = MobileSlideEditorJni.addMixVideo(o, src, videoInfo.getBlendType());
                // A negative result is only logged, and the remaining overlays and preparation
                // continue.
                if (addResult < 0) {
                    final String msg;
                    msg = String.format("addMixVideo %s failed!", videoInfo.getMixVideoFilePath());
                    Log.e("SlidePlaybackView", msg + "....." + addResult);
                }
            }
            // 应用播放速度
            timeline.setSlideSpeed(timeline.getSlideSpeed());
            if (!suppressPreparePlayback) {
                // A non-positive result clears preparing, reports code -1 and leaves prepared
                // false. When suppressPreparePlayback is set, this whole step is skipped and the
                // view still becomes prepared.
                if (MobileSlideEditorJni.preparePlayback(width, height) <= 0) {
                    synchronized (this) {
                        preparing = false;
                    }
                    onPlaybackError(-1, "PrepareSlides prepare playback failed,"
                            + "mix audio result:" + mixAudioResult + ",moments size:" + timeline.getMomentCount()
                            + ",set params result:" + setParamResult);
                    return;
                } else {
                    // After playback is prepared, the parameters are sent again with zero size and
                    // bitrate and a fourth (fps) argument of 24 on devices with two or more cores,
                    // or 12 otherwise.
                    int mode = CpuInfo.getCoreCount() >= 2 ? 24 : 12;
                    MobileSlideEditorJni.setMediaEditAndSaveParams(0, 0, 0, mode);
                }
            }

            // If the surface has already passed the ready stage, the renderer sends the ready
            // signal to the engine again for the newly built timeline.
            renderer.advanceIfReady();

            // Becoming engineOwner makes isReloadRequired report other resumed, prepared views as
            // needing to prepare again.
            synchronized (this) {
                prepared = true;
                preparing = false;
                engineOwner = this;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onReady();
                    }
                }
            });

            // A start requested during preparation was recorded as playing, so the flag is cleared
            // and start runs again to actually start the engine.
            synchronized (this) {
                if (playing) {
                    playing = false;
                    start();
                }
            }
        } else {
            synchronized (this) {
                preparing = false;
            }
            onPlaybackError(-2, "PrepareSlides failed,"
                    + "mix audio result:" + mixAudioResult + ",moments size:" + timeline.getMomentCount()
                    + ",set params result:" + setParamResult);
        }
    }

    // 停止所有分层轨道播放
    private synchronized void stopTracks() {
        // Each of these three track helpers is synchronized on the view, the same monitor that the
        // playback flags use.
        for (int i = 0; i < trackPlayers.size(); i++) {
            SlideMediaPlayer sp = trackPlayers.valueAt(i);
            if (sp != null) {
                sp.stop();
            }
        }
    }

    // 暂停所有分层轨道播放
    private synchronized void pauseTracks() {
        for (int i = 0; i < trackPlayers.size(); i++) {
            SlideMediaPlayer sp = trackPlayers.valueAt(i);
            if (sp != null) {
                sp.pause();
            }
        }
    }

    // 恢复所有分层轨道播放
    private synchronized void resumeTracks() {
        for (int i = 0; i < trackPlayers.size(); i++) {
            SlideMediaPlayer sp = trackPlayers.valueAt(i);
            if (sp != null) {
                sp.releaseSurface();
            }
        }
    }


    @Override
    public void start() {
        // While preparing, this only records the request for applyAndPrepare to act on later, and
        // before preparation it does nothing.
        synchronized (this) {
            if (preparing) {
                playing = true;
                return;
            }

            if (!prepared) {
                return;
            }

            // From the paused state this branch calls pausePlayback rather than
            // startEditorPlayback, and the audio mix is not sent again.
            if (paused && !playing) {
                MobileSlideEditorJni.pausePlayback();
            } else if (!playing) {
                // A start from stopped sends the audio mix again, then has the renderer signal
                // readiness again before starting the engine.
                if (audioMix != null) {
                    MobileSlideEditorJni.addMixAudio(audioMix.getAudioFilePath(), audioMix.getStartPosition(),
                            audioMix.getEndPostion());
                }
                renderer.advanceIfReady();
                MobileSlideEditorJni.startEditorPlayback();
            }

            synchronized (this) {
                playing = true;
                paused = false;
                completed = false;
            }
            setKeepScreenOn(true);
        }
    }

    @Override
    public void pause() {
        synchronized (this) {
            // Does nothing unless the view is playing and prepared, and overlay tracks are paused
            // together with the engine.
            if (!playing) {
                return;
            }

            if (!prepared) {
                return;
            }

            MobileSlideEditorJni.pausePlayback();
            pauseTracks();

            synchronized (this) {
                paused = true;
                playing = false;
            }

            setKeepScreenOn(false);
        }

    }
    /**
     * Throws while preparing instead of waiting, and returns quietly if the view is unprepared or
     * already stopped. Only playing or paused playback reaches the engine's stopPlayback and stops
     * the overlay tracks.
     */
    public final void stopPlayback() {
        synchronized (this) {
            synchronized (this) {
                if (preparing) {
                    throw new IllegalStateException("Playback prepering!");
                }
            }

            if (!isPrepared()) {
                return;
            }

            if (!playing && !paused) {
                return;
            }

            synchronized (this) {
                playing = false;
                paused = false;
            }

            stopTracks();
            MobileSlideEditorJni.stopPlayback();
            setKeepScreenOn(false);
        }
    }

    /**
     * 持续时长
     */
    @Override
    public int getDuration() {
        // Measured in moments, not milliseconds: it returns the moment count when prepared and -1
        // otherwise, and getCurrentPosition and seekTo use the same moment-index scale.
        return prepared ? timeline.getMomentCount() : -1;
    }

    /**
     * 获取帧持续时间
     *
     * @param moment_index 帧索引
     * @return 返回具体帧持续时间，若为0则返回与音乐时长比较后的较大值
     */
    public final int getFrameTime(int moment_index) {
        // For a zero scaled duration, it returns the larger of moment 2's scaled duration and the
        // audio duration; index 5 at 0, with moment 2 at 3000 and audio at 8000, gives 8000. It
        // returns -1 before preparation.
        if (prepared) {
            // 实际时间
            int realTime = timeline.getScaledDuration(moment_index);
            if (realTime == 0) {
                int audioMixTime = audioMix.getAudioDuration();
                int showSlowSpeedTime = timeline.getScaledDuration(2);
                return Math.max(showSlowSpeedTime, audioMixTime);
            }
            return realTime;
        }
        return -1;
    }


    @Override
    public int getCurrentPosition() {
        return prepared ? timeline.getCurrentMomentIndex() : -1;
    }

    @Override
    public void seekTo(int msec) {
        if (prepared) {
            // msec is treated as a moment index, and seeking to the current index does nothing.
            // Otherwise the view pauses, the timeline jumps, and start runs, which starts playback
            // even if it was stopped before.
            if (msec != getCurrentPosition()) {
                pause();
                timeline.seekToMoment(msec);
                start();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        synchronized (this) {
            return playing;
        }
    }

    /** True from the engine's end of playback until the next start. */
    public final boolean isCompleted() {
        return completed;
    }

    @Override
    public int getAudioSessionId() {
        return 0; // the engine mixes the audio itself; no platform audio session
    }

    public final boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Clears only prepared, leaving the playing and paused flags and the engine as they are.
     */
    public final void markUnprepared() {
        synchronized (this) {
            prepared = false;
        }
    }

    /**
     * 获取快照时间
     */
    public static long[] getSnapshotTimes() {
        return MobileSlideEditorJni.getMediaGroupSnapshotTime(3);
    }

    @Override
    protected final void createRenderer() {
        // Called by the base view. The renderer must exist before any preparation completes,
        // because applyAndPrepare and start call advanceIfReady on it.
        renderer = new PlaybackRenderer(this);
        setRenderListener(renderer);
    }

    protected void onPlaybackCompletion() {
        // completed is set at once on the calling thread, while stopping playback and calling
        // onCompleted follow on the main thread.
        completed = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopPlayback();
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    protected void onPlaybackError(final int what, final String msg) {
        // The code and message are delivered on the main thread, and the listener's boolean reply
        // is ignored.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(what, msg);
                }
            }
        });
    }

    // data ready
    protected void onDrawFrameDataReady() {
        requestRender();
    }

    protected float[] onDrawMainVideo(int layer, int texture, int command) {
        Logger2.debug("SlidePlaybackView", "onDrawMainVideo call");
        // Returns overlayMatrix only when overlays are active, playback is playing or paused, and
        // the layer's player accepts the command; in every other case it returns null.
        if (overlayActive && (playing || paused)) {
            SlideMediaPlayer sp = trackPlayers.get(layer);
            if (sp != null && sp.handleCommand(command)) {
                sp.updateTexture(overlayMatrix);
                Logger2.debug("SlidePlaybackView", "onDrawMainVideo called");
                return overlayMatrix;
            }
        }
        Logger2.debug("SlidePlaybackView", "onDrawMainVideo called");
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The fling detector sees each event first, and only events it does not consume reach the
        // base view.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Called by PlaybackRenderer each time the surface is created, and loads five raw resources
     * into engine filter slots 5 to 9 in order.
     */
    final void loadFilterResources() {
        loadFilterResource(5, R.raw.slide_filter_1);
        loadFilterResource(6, R.raw.slide_filter_2);
        loadFilterResource(7, R.raw.slide_filter_3);
        loadFilterResource(8, R.raw.slide_filter_4);
        loadFilterResource(9, R.raw.slide_filter_5);
    }

    private void loadFilterResource(int index, int resId) {

        try {
            // The buffer is sized from available() and filled by one read. Each resource handles
            // its own failure by logging or printing it, so the remaining slots still load.
            InputStream is = getResources().openRawResource(resId);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            if (!MobileSlideFilterJni.initilizeFilter(index, buffer, true)) {
                Log.e("SlidePlaybackView", "initilizeFilter failed!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 定义内部接口
    public interface PlaybackListener {
        /**
         * onPrepared follows the renderer setting the view range, and onReady follows successful
         * preparation. The single-argument onProgress polls export progress, where false cancels
         * the export, and the two-argument form reports the moment index and count after a fling.
         */
        void onPrepared();
        void onReady();
        void onCompleted();
        void onExportStarted();
        void onExportFinished(boolean succeed, boolean userCanceled);
        boolean onError(int what, String msg);
        boolean onProgress(int progress);
        void onProgress(int position, int duration);
    }

    /**
     * While playing, a fling moves one moment: a rightward fling goes back and a leftward one goes
     * forward, clamped to 0 through count minus 1. At index 0 of 5, a rightward fling gives -1,
     * which is clamped to 0. The listener then gets the new index and the count.
     */
    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (listener != null && isPlaying()) {
                int newPosition = timeline.getCurrentMomentIndex();
                if (e1.getX() < e2.getX()) {
                    newPosition--;
                } else {
                    newPosition++;
                }
                newPosition = Math.max(0, Math.min(newPosition, getDuration() - 1));
                seekTo(newPosition);
                if (SlidePlaybackView.this.isPlaying()) {
                    listener.onProgress(newPosition, getDuration());
                }
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
