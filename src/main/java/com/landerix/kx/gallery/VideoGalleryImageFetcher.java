/*
 * Renders frames of one opened video at caller-chosen times, for timeline thumbnails. openVideo
 * stores the path and opens a native snapshot handle. loadImage wraps a numeric time in a
 * SnapshotRequest and hands it to the base loader, whose decode step calls snapshotAt to fill a
 * new 160x120 bitmap. getFrame serves direct callers and reuses one cached bitmap. Both decode
 * paths count themselves in pendingCount and notify lock when the count drops to zero, so
 * closeCache can wait for them before it recycles the cached bitmap and ends the native handle.
 */
package com.landerix.kx.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rd.dialog.Logger2;
import com.rd.image.ImageLoader;
import com.landerix.kx.MobileVideoSnapshot;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 根据当前视频路径及指定的帧位置，生产当前位置的截图
 */
public final class VideoGalleryImageFetcher extends ImageLoader {
    private int snapshotHandle;
    private String videoPath;
    private Bitmap cachedBitmap;
    
    private final Object lock = new Object();
    private AtomicLong pendingCount = new AtomicLong();
    
    public VideoGalleryImageFetcher(Context context) {
        super(context, 160, 120);
    }
    
    @Override
    protected void initialize() {
        super.initialize();
    }
    
    public void openVideo(String videoPath) {
        // Without a positive loader size no handle is opened, so snapshotHandle stays 0 and later
        // requests yield null.
        if (imageWidth <= 0 || imageHeight <= 0)
            return;
        
        this.videoPath = videoPath;
        snapshotHandle = MobileVideoSnapshot.startSnapshot(videoPath);
    }
    
    /**
     * 获取指定的截图结果
     * @param data 需要的时间（ms）
     * @param imageView 响应图像加载请求的控件
     */
    @Override
    public void loadImage(Object data, ImageView imageView) {
        // Only Integer or Long times are accepted; any other data leaves the view untouched.
        if(!(data instanceof Integer || data instanceof Long)){
            return ;
        }
        SnapshotRequest req = new SnapshotRequest();
        req.path = videoPath;
        req.timeUs = data instanceof Integer ? (Integer)data : (Long)data;
        
        // Passing the request object lets decodeBitmap recognise the work item; decoding reads
        // only its time, not the path captured here.
        super.loadImage(req, imageView);
    }

    @Override
    protected Bitmap decodeBitmap(Object data) {
        if (data == null || !(data instanceof SnapshotRequest)) {
            return null;
        }
        
        Bitmap result = null;
        try {
            SnapshotRequest req = (SnapshotRequest) data;
            // Counts the decode as in flight before the native call, so closeCache waits for it.
            pendingCount.incrementAndGet();
            result = snapshotAt(req.timeUs);
        } finally {
            // Decrementing and notifying under lock pairs with closeCache's check and wait, so the
            // notify cannot fall between them.
            synchronized (lock) {
                if (pendingCount.decrementAndGet() <= 0)
                    lock.notifyAll();
            }
        }
        return result;
    }

    
    /**
     * Synchronized on the instance, as the handle shutdown in closeCache is, so a snapshot never
     * runs while the handle is being ended. Each call allocates a fresh bitmap at the loader's
     * size and passes false as the last flag, where getFrame passes true.
     */
    private synchronized Bitmap snapshotAt(long timeUs) {
        if (snapshotHandle == 0)
            return null;
       
        Bitmap temp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        if (MobileVideoSnapshot.getSnapshot(snapshotHandle, timeUs, temp, false)){
            return temp;
        }else{
            return null;
        }
    }
    
    /**
     * 在指定的位置获取指定大小的视频帧
     * @param width     视频帧的宽度
     * @param height    视频帧的高度
     * @param timeUs    视频帧位置
     * @return 如果成功返回非空的Bitmap，否则返回null(即失败了)
     */
    public Bitmap getFrame(int width, int height, int timeUs) {
        Bitmap result = null;
        try {
            pendingCount.incrementAndGet();

            // Returns before allocating when no handle is open; the finally block still balances
            // the counter.
            if (snapshotHandle == 0)
                return null;

            // The first call fixes the cached size, and later calls with another width or height
            // reuse that first bitmap. The same object is returned every time, so its pixels
            // change on the next call.
            if (cachedBitmap == null)
                cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            if (MobileVideoSnapshot.getSnapshot(snapshotHandle, timeUs,
                    cachedBitmap, true))
                result = cachedBitmap;

            return result;
        } finally {
            synchronized (lock) {
                if (pendingCount.decrementAndGet() <= 0)
                    lock.notifyAll();
            }
        }
    }
    
    public void closeCache() {
        synchronized (lock) {
            // Waits at most once; the notify sent when the count reaches zero wakes it.
            if (pendingCount.get() > 0) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Recycled only after the wait, so an in-flight getFrame is not still writing into it.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        // Takes the same monitor as snapshotAt so the native handle is not ended mid-snapshot;
        // resetting it to 0 makes later requests return null.
        synchronized (this) {
            if (snapshotHandle != 0) {
                MobileVideoSnapshot.endSnapShot(snapshotHandle);
                snapshotHandle = 0;
            }
        }
        super.releaseCache();
        System.gc();
        Logger2.log("VideoGalleryImageFetcher", "closeCache called!");
    }

    private static final class SnapshotRequest {
        public long timeUs;
        public String path;
        
        @Override
        public String toString(){
            return timeUs + "," + path;
        }
    }
}
