package com.landerix.kx;

import android.graphics.Bitmap;

import com.landerix.kx.modal.AacConfiguration;
import com.landerix.kx.modal.VideoConfiguration;

public class MobileVideoSnapshot {
    public static int getMediaInfo(String strPath, VideoConfiguration videoConfiguration,  AacConfiguration aacConfiguration) {
    	return nativeGetMediaInfo(strPath, videoConfiguration.getConfiguration(), aacConfiguration.getConfiguration());
    }
    
	private static native int nativeGetMediaInfo(String strPath, int[] VideoCofiguration, int[] aAacCofiguration);
	
	public static native int startSnapshot(String strPath);
	
	public synchronized static native boolean getSnapshot(int nHandle, long timestamp, Bitmap bmp, boolean bOriginalSize);
	
	public static native boolean endSnapShot(int nHandle);
}
