/*
 * Static front over SlideEngine's filter calls, with every method forwarding to one engine call.
 * initFilter is the short form of initilizeFilter with bAVRecord false. The filter view is set up,
 * given a range and torn down through the three view methods, and processBlurImage passes a bitmap
 * and pixel count through.
 */
package com.landerix.kx;

import android.graphics.Bitmap;

import com.landerix.kx.engine.SlideEngine;

public class MobileSlideFilterJni {
    public static boolean initFilter(int nVideoId, byte[] pProjectData) {
    	return initilizeFilter(nVideoId, pProjectData, false);
    }

    public static boolean initilizeFilter(int nVideoId, byte[] pProjectData, boolean bAVRecord) { return SlideEngine.initFilter(nVideoId, pProjectData, bAVRecord); }
    
    
    public static boolean processSlideFilter(int index, Object surface) { return SlideEngine.processFilter(index, surface); }
    
    public static void nativeInitFilterView(Object view) { SlideEngine.initFilterView(view); }
    public static void setViewRange(int nLeft, int nRight) { SlideEngine.setFilterViewRange(nLeft, nRight); }
    public static void nativeUninitFilterView() { SlideEngine.uninitFilterView(); }
    


	public static int processBlurImage(Bitmap src, int pixels) { return SlideEngine.blur(src, pixels); }
}
