/*
 * Mirrors one media item on the native SlideEngine side. An int array holds the filter type,
 * source time range, timeline range, transition range, canvas rectangle and mix factor at fixed
 * indices, and flushing pushes that array to the native object identified by m_lNativeHandle. The
 * static initializer calls SlideEngine.mediaObjectInit once when the class loads. Each constructor
 * obtains a handle from mediaObjectSetup, and recycle or finalization passes the object to
 * mediaObjectFinalize. Setters change only the array unless autoFlush is on, in which case each
 * setter flushes immediately.
 */
package com.landerix.kx.modal;

import android.graphics.Rect;

import com.landerix.kx.engine.SlideEngine;

import java.util.Arrays;

public class MediaObject {
    /**
     * Zero means there is no native object; flush, the auto flush, recycle and finalize all skip
     * their native call in that case.
     */
    protected long m_lNativeHandle = 0;

    public static final int MEDIA_OBJECT_POSITION_SIZE = 30;
    /**
     * Sized at 30 slots, although only indices 0 to 12 are named below.
     */
    private int[] values = new int[MEDIA_OBJECT_POSITION_SIZE];
    private boolean autoFlush = false;

    public static final int MEDIA_MODE_NORMAL = 0;
    public static final int MEDIA_MODE_APNG = 1;

    public static final int MEDIA_FILITER_TYPE = 0; //int
    public static final int TIME_START = 1; //int
    public static final int TIME_END = 2; //int
    public static final int TIMELINE_FROM = 3; //int
    public static final int TIMELINE_TO = 4; //int
    public static final int TRANSITION_IN = 5; //int
    public static final int TRANSITION_OUT = 6; //int
    public static final int RC_LEFT = 7; //int
    public static final int RC_TOP = 8; //int
    public static final int RC_RIGHT = 9; //int
    public static final int RC_BOTTOM = 10; //int
    public static final int MIX_FACTOR = 11; //int
    public static final int MOVE_CLASS = 12; //int

    private static final void native_init() { SlideEngine.mediaObjectInit(); }

    private final void native_setup() { m_lNativeHandle = SlideEngine.mediaObjectSetup(this); }

    private final void native_finalize() { SlideEngine.mediaObjectFinalize(this); }

    private final void native_flushArrayData(int[] dataArray) { SlideEngine.mediaObjectFlush(this, dataArray); }

    private final void native_setMediaFilePath(String path, int mode) { SlideEngine.mediaObjectSetPath(this, path, mode); }

    public MediaObject() {
        this(false);
    }

    /**
     * @param autoFlush true 自动刷数据结构
     */
    public MediaObject(boolean autoFlush) {
        this.autoFlush = autoFlush;
        native_setup();
    }

    public MediaObject(int[] dataArray) {
        this(dataArray, false);
    }

    public MediaObject(int[] dataArray, boolean autoFlush) {
        // The copy takes dataArray's length rather than 30, so if the array is shorter than an
        // index a setter writes, that setter throws ArrayIndexOutOfBoundsException.
        values = Arrays.copyOf(dataArray, dataArray.length);
        this.autoFlush = autoFlush;
        native_setup();
    }

    public int getFilterType() {
        return values[MEDIA_FILITER_TYPE];
    }

    public void setFilterType(int filter) {
        values[MEDIA_FILITER_TYPE] = filter;
        flushIfAutoFlush();
    }

    /**
     * 原素材选取起始结束位置
     * @param startTime
     * @param endtime
     */
    public void setTimeRange(int startTime, int endtime) {
        values[TIME_START] = startTime;
        values[TIME_END] = endtime;
        flushIfAutoFlush();
    }

    /**
     * 时间线位置
     * @param startTime
     * @param endtime
     */
    public void setTimeLineRange(int startTime, int endtime) {
        values[TIMELINE_FROM] = startTime;
        values[TIMELINE_TO] = endtime;
        flushIfAutoFlush();
    }

    public int getTimelineFrom() {
        return values[TIMELINE_FROM];
    }

    public int getTimelineTo() {
        return values[TIMELINE_TO];
    }

    public void setTransitionRange(int timeIn, int timeOut) {
        values[TRANSITION_IN] = timeIn;
        values[TRANSITION_OUT] = timeOut;
        flushIfAutoFlush();
    }

    /**
     * 素材在画布上的区域
     * @return
     */
    public Rect getMediaObjectRectange() {
        return new Rect(values[RC_LEFT], values[RC_TOP], values[RC_RIGHT], values[RC_BOTTOM]);
    }

    public void setMediaObjectRectange(Rect rect) {
        values[RC_LEFT] = rect.left;
        values[RC_TOP] = rect.top;
        values[RC_RIGHT] = rect.right;
        values[RC_BOTTOM] = rect.bottom;
        flushIfAutoFlush();
    }

    public int getMixFactor() {
        return values[MIX_FACTOR];
    }

    /**
     * @param factor  [0 - 100]
     */
    public void setMixFactor(int factor) {
        // A value outside 0 to 100 is dropped silently: the old factor stays and nothing is
        // flushed.
        if (factor < 0 || factor > 100) {
            return;
        }
        values[MIX_FACTOR] = factor;
        flushIfAutoFlush();
    }

    public void setMediaFilePath(String path) {
        // The path goes to the native object immediately, whatever autoFlush is set to; the mode
        // flag is what distinguishes this call from the APNG variant below.
        native_setMediaFilePath(path, MEDIA_MODE_NORMAL);
    }

    public void setAPNGMediaFilePath(String path) {
        native_setMediaFilePath(path, MEDIA_MODE_APNG);
    }

    /**
     * Returns the live array, so writes made through it reach the native side only on the next
     * flush().
     */
    public int[] getArrayData() {
        return values;
    }

    /**
     * Must be called after setters when autoFlush is false, which is the state the no-argument and
     * array constructors leave it in.
     */
    public void flush() {
        if (m_lNativeHandle != 0) {
            native_flushArrayData(values);
        }
    }

    private void flushIfAutoFlush() {
        if (autoFlush && m_lNativeHandle != 0) {
            native_flushArrayData(values);
        }
    }

    public void recycle() {
        if (m_lNativeHandle != 0) {
            native_finalize();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (m_lNativeHandle != 0) {
            native_finalize();
        }
    }

    static {
        native_init();
    }
}
