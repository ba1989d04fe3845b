/*
 * Exposes the slide engine through static methods, almost all of which pass their arguments
 * unchanged to SlideEngine and return its result. The only state held here is the playing flag.
 * startEditorPlayback sets it, releasePlayback and editAndSaveMedia clear it, and isPlaying
 * reports it. loadNativeLibraries loads four libraries in a fixed sequence and then passes debug
 * and log-path settings to the engine.
 */
package com.landerix.kx;

import com.rd.dialog.StorageUtil;
import com.landerix.kx.modal.MediaObject;
import com.landerix.kx.slide.SlideUtils;
import com.landerix.kx.engine.SlideEngine;

public final class MobileSlideEditorJni {
    private static void nativeStartPlayback() { SlideEngine.startPlayback(); }

    private static void nativeReleasePlayback() { SlideEngine.releasePlayback(); }

    /**
     * The engine's status code is returned as is and nothing checks it here, so callers must
     * interpret the value themselves.
     */
    public static int preparePlayback(int targetWidth, int targetHeight) { return SlideEngine.preparePlayback(targetWidth, targetHeight); }

    public static void nativeInitPlayback(Object view) { SlideEngine.initPlayback(view); }

    public static int seekPlayback(int sec) { return SlideEngine.seekPlayback(sec); }

    public static void setPlaybackViewRange(int nLeft, int nRight) { SlideEngine.setPlaybackViewRange(nLeft, nRight); }
    
    public static void setDebuggable(boolean debuggable, String log) { SlideEngine.setDebuggable(debuggable, log); }
    
    public static int getPlaybackCurrentPosition() { return SlideEngine.getPlaybackCurrentPosition(); }
    
    public static int getPlaybackDuration() { return SlideEngine.getPlaybackDuration(); }
    
    public static void pausePlayback() { SlideEngine.pausePlayback(); }
    
    public static void stopPlayback() { SlideEngine.stopPlayback(); }

    public static void renderPlaybackVideoFrame(boolean bStop) { SlideEngine.renderPlaybackVideoFrame(bStop); }
    
    public static void setPlaybackViewReady() { SlideEngine.setPlaybackViewReady(); }

    /**
     * These trim or join wrappers map onto SlideEngine's trim calls under different names, passing
     * every argument through.
     */
    public static int prepareMediaTrimOrJoin(boolean bIncImage, int[] narrVideosId, int[] narrImagesId) { return SlideEngine.prepareTrim(bIncImage, narrVideosId, narrImagesId); }

	public static int startTrimOrJoin(int nPIP, boolean bJoinTrim, String strFilePath) { return SlideEngine.startTrim(nPIP, bJoinTrim, strFilePath); }

	public static int addMediaTrimOrJoinClip(int nOutWidth, boolean bFixSize, String strOutPath, long nVideoId, long nImageId) { return SlideEngine.addTrimClip(nOutWidth, bFixSize, strOutPath, nVideoId, nImageId); }
	
	/**
	 * Only nPIP reaches the engine; bJoinTrim is accepted but not passed on, so the result does
	 * not depend on it here.
	 */
	public static int getProgressForTrimOrJoin(int nPIP, boolean bJoinTrim) { return SlideEngine.getTrimProgress(nPIP); }

    /**
     * As with the progress call, bJoinTrim is dropped and only nPIP selects what the engine stops.
     */
    public static int stopTrimOrJoin(int nPIP, boolean bJoinTrim) { return SlideEngine.stopTrim(nPIP); }
    
    public static int setMediaEditAndSaveParams(int nWidth, int nHeight, int nHue, int nSat) { return SlideEngine.setMediaEditAndSaveParams(nWidth, nHeight, nHue, nSat); }
    
	public static long createMediaGroup(String saved_path, MediaObject[] objects) { return SlideEngine.createMediaGroup(saved_path, objects); }

	public static long[] getMediaGroupSnapshotTime(int id) { return SlideEngine.getMediaGroupSnapshotTime(id); }

	public static long getMediaGroupTimeLineFrom(long time_line) { return SlideEngine.getMediaGroupTimeLineFrom(time_line); }

	public static long getMediaGroupTimeLineTo(long time_line) { return SlideEngine.getMediaGroupTimeLineTo(time_line); }
	
	public static int addMediaCaption(MediaObject captions) { return SlideEngine.addMediaCaption(captions); }

    public static int getPlaybackVideoTextureId(int flag, boolean avRecord) { return SlideEngine.getPlaybackVideoTextureId(flag, avRecord); }
    
	public static boolean resetMediaObjects() { return SlideEngine.resetMediaObjects(); }

    public static int addMixAudio(String filename, int start, int end) { return SlideEngine.addMixAudio(filename, start, end); }
    
    public static long addMixVideo(MediaObject media_video, MediaObject media_image, int nColor) { return SlideEngine.addMixVideo(media_video, media_image, nColor); }
    
    /**
     * Reflects only the flag kept by this class. pausePlayback and stopPlayback leave it
     * unchanged, so it stays true after playback is paused or stopped.
     */
    public static boolean isPlaying() {
		return playing;
	}

	private static int nativeMediaEditAndSave(String strSavePath) { return SlideEngine.editAndSave(strSavePath); }

    private static int nativeMediaEditGifFps(int nFps) { return SlideEngine.setGifFps(nFps); }

    public static void onPlaybackCleanup() { SlideEngine.onPlaybackCleanup(); }

    public static int setAudioFadeTime(int nVolume, int nFadeTime) { return SlideEngine.setAudioFadeTime(nVolume, nFadeTime); }
    
    public static int setPreviewSpeed(double speed) { return SlideEngine.setPreviewSpeed(speed); }

    public static int getMediaEditProgress() { return SlideEngine.getEditProgress(); }

    public static int stopMediaEdit() { return SlideEngine.stopEdit(); }

    /**
     * Each of these three toggles sends a fixed switch name to the same setSwitch call and takes
     * no argument, so this class offers no way to turn a switch off.
     */
    public static int setEnablePreviewByMediaPlayer() { return SlideEngine.setSwitch("previewByMediaPlayer"); }

    public static int setEnableHWDecoder() { return SlideEngine.setSwitch("hwDecoder"); }

    public static int setEnableHWEncoder() { return SlideEngine.setSwitch("hwEncoder"); }

    public static int setMP4Metadata(String name, String author, String album, String comment, String genre, String year, String track, String poi) { return SlideEngine.setMetadata(name, author, album, comment, genre, year, track, poi); }

	/**
	 * Starts false and is changed only by startEditorPlayback, releasePlayback and
	 * editAndSaveMedia.
	 */
	private static boolean playing;

	/**
	 * BaseEngine loads first and MobileSlideJni last. setDebuggable runs only after all four loads
	 * succeed, because it forwards into the engine.
	 */
	public static void loadNativeLibraries() {
		try {
			SlideEngine.loadLibrary("BaseEngine");
			
			SlideEngine.loadLibrary("SlideKernel");
			
			SlideEngine.loadLibrary("MP4Metadata");
			SlideEngine.loadLibrary("MobileSlideJni");
			
			setDebuggable(SlideUtils.isDebuggable(), StorageUtil.getLogFilePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void startEditorPlayback() {
		// The flag is set before the engine call, so isPlaying already reports true during that
		// call and stays true if it throws.
		playing = true;
		nativeStartPlayback();
	}
	
	public static void releasePlayback() {
		// The flag is cleared only after the release returns, so an exception from the release
		// leaves it true.
		nativeReleasePlayback();
		playing = false;
	}
	
	public static int editAndSaveMedia(String strSavePath) {
		// Clears the flag before saving without stopping or releasing playback itself, then
		// returns the engine's save result.
		playing = false;
		return nativeMediaEditAndSave(strSavePath);
	}

}
