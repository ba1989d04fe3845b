package com.landerix.kx;

import android.graphics.Bitmap;

public class MobileSlideFilterJni {
    public static boolean initFilter(int nVideoId, byte[] pProjectData) {
    	return initilizeFilter(nVideoId, pProjectData, false);
    }

    public static native boolean initilizeFilter(int nVideoId, byte[] pProjectData, boolean bAVRecord);
    
    
    public static native boolean processSlideFilter(int index, Object surface);
    
    public static native void nativeInitFilterView(Object view);
    public static native void setViewRange(int nLeft, int nRight);
    public static native void nativeUninitFilterView();
    


	public static native int processBlurImage(Bitmap src, int pixels);
}
