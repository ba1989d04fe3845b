/*
 * Static front over SlideEngine's media-info and snapshot calls. getMediaInfo unpacks the two
 * configuration objects into int arrays for the engine. startSnapshot returns an int, and the
 * snapshot and end calls take an int handle.
 */
package com.landerix.kx;

import android.graphics.Bitmap;

import com.landerix.kx.engine.SlideEngine;
import com.landerix.kx.modal.AacConfiguration;
import com.landerix.kx.modal.VideoConfiguration;

public class MobileVideoSnapshot {
    public static int getMediaInfo(String strPath, VideoConfiguration videoConfiguration,  AacConfiguration aacConfiguration) {
    	// Both configuration objects must be non-null, since getConfiguration() is called on each
    	// before the engine sees them.
    	return nativeGetMediaInfo(strPath, videoConfiguration.getConfiguration(), aacConfiguration.getConfiguration());
    }
    
	private static int nativeGetMediaInfo(String strPath, int[] VideoCofiguration, int[] aAacCofiguration) { return SlideEngine.getMediaInfo(strPath, VideoCofiguration, aAacCofiguration); }
	
	public static int startSnapshot(String strPath) { return SlideEngine.startSnapshot(strPath); }
	
	/**
	 * Synchronized on the class, so snapshot requests from different threads run one at a time,
	 * even for different handles.
	 */
	public synchronized static boolean getSnapshot(int nHandle, long timestamp, Bitmap bmp, boolean bOriginalSize) { return SlideEngine.getSnapshot(nHandle, timestamp, bmp, bOriginalSize); }
	
	public static boolean endSnapShot(int nHandle) { return SlideEngine.endSnapshot(nHandle); }
}
