package com.landerix.kx;

import com.rd.dialog.StorageUtil;
import com.landerix.kx.modal.MediaObject;
import com.landerix.kx.slide.SlideUtils;

public final class MobileSlideEditorJni {
    private static native void nativeStartPlayback();

    private static native void nativeReleasePlayback();

    public static native int preparePlayback(int targetWidth, int targetHeight);

    public static native void nativeInitPlayback(Object view);

    public static native int seekPlayback(int sec);

    public static native void setPlaybackViewRange(int nLeft, int nRight);
    
    public static native void setDebuggable(boolean debuggable, String log);
    
    public static native int getPlaybackCurrentPosition();
    
    public static native int getPlaybackDuration();
    
    public static native void pausePlayback();
    
    public static native void stopPlayback();

    public static native void renderPlaybackVideoFrame(boolean bStop);
    
    public static native void setPlaybackViewReady();

    public static native int prepareMediaTrimOrJoin(boolean bIncImage, int[] narrVideosId, int[] narrImagesId);

	public static native int startTrimOrJoin(int nPIP, boolean bJoinTrim, String strFilePath);

	public static native int addMediaTrimOrJoinClip(int nOutWidth, boolean bFixSize, String strOutPath, long nVideoId, long nImageId);
	
	public static native int getProgressForTrimOrJoin(int nPIP, boolean bJoinTrim);

    public static native int stopTrimOrJoin(int nPIP, boolean bJoinTrim);
    
    public static native int setMediaEditAndSaveParams(int nWidth, int nHeight, int nHue, int nSat);
    
	public static native long createMediaGroup(String saved_path, MediaObject[] objects);

	public static native long[] getMediaGroupSnapshotTime(int id);

	public static native long getMediaGroupTimeLineFrom(long time_line);

	public static native long getMediaGroupTimeLineTo(long time_line);
	
	public static native int addMediaCaption(MediaObject captions);

    public static native int getPlaybackVideoTextureId(int flag, boolean avRecord);
    
	public static native boolean resetMediaObjects();

    public static native int addMixAudio(String filename, int start, int end);
    
    public static native long addMixVideo(MediaObject media_video, MediaObject media_image, int nColor);
    
    public static boolean isPlaying() {
		return playing;
	}

	private static native int nativeMediaEditAndSave(String strSavePath);

    private static native int nativeMediaEditGifFps(int nFps);

    public static native void onPlaybackCleanup();

    public static native int setAudioFadeTime(int nVolume, int nFadeTime);
    
    public static native int setPreviewSpeed(double speed);

    public static native int getMediaEditProgress();

    public static native int stopMediaEdit();

    public static native int setEnablePreviewByMediaPlayer();

    public static native int setEnableHWDecoder();

    public static native int setEnableHWEncoder();

    public static native int setMP4Metadata(String name, String author, String album, String comment, String genre, String year, String track, String poi);

	private static boolean playing;

	public static void loadNativeLibraries() {
		try {
			System.loadLibrary("BaseEngine");
			
			System.loadLibrary("SlideKernel");
			
			System.loadLibrary("MP4Metadata");
			System.loadLibrary("MobileSlideJni");
			
			setDebuggable(SlideUtils.isDebuggable(), StorageUtil.getLogFilePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void startEditorPlayback() {
		playing = false;
		nativeStartPlayback();
	}
	
	public static void releasePlayback() {
		nativeReleasePlayback();
		playing = false;
	}
	
	public static int editAndSaveMedia(String strSavePath) {
		playing = true;
		return nativeMediaEditAndSave(strSavePath);
	}

}
