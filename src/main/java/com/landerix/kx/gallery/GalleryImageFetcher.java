/*
 * Produces thumbnail bitmaps for gallery entries by overriding the image loader's decode step.
 * decodeBitmap hands each request to processBitmap, which picks a source by the runtime type of
 * the data. A Media supplies its own thumbnail. A VideoItem or a video MediaElement has a frame
 * pulled through extractFrame. Any other object is opened as a file path taken from
 * data.toString(). Local-media bitmaps are scaled to the loader's width and height, and the
 * unscaled original is then recycled. extractFrame asks the native snapshot library for the stream
 * size, renders a frame at the requested time, and falls back to the platform's MINI_KIND video
 * thumbnail.
 */
package com.landerix.kx.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

import com.rd.dialog.Logger2;
import com.rd.gallery.Media;
import com.rd.image.ImageLoader;
import com.rd.model.IVideoItemInfo;
import com.landerix.kx.MobileVideoSnapshot;
import com.landerix.kx.device.VideoSnapshotter;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.modal.AacConfiguration;
import com.landerix.kx.modal.MediaElement;
import com.landerix.kx.modal.VideoConfiguration;

import java.io.FileInputStream;

/**
 * 视频库里的各条视频的截图获取器
 */
public final class GalleryImageFetcher extends ImageLoader {
    /**默认截图时间点*/
    final int timeoutMs;
    
    /**
     * Fixes the default snapshot time at 3000 ms; the width and height go to the base loader and
     * bound each scaled or decoded result.
     */
    public GalleryImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        timeoutMs = 3000;//毫秒
    }
    
    @Override
    protected void initialize() {
        super.initialize();
    }
    
    @Override
    public Bitmap decodeBitmap(Object data) {
        return processBitmap(data);
    }
    
    private Bitmap processBitmap(Object data) {
        Bitmap bmpOrg = null;
        Bitmap bmpNew = null;
        Logger2.log("GalleryImageFetcher", "processBitmap - " + data);
        if (data == null) {
            return null;
        }
        try {
            // Starts from the 3000 ms default so a VideoItem without a usable first shot time
            // still gets a frame position.
            long vtime = timeoutMs;// 避免为空
            if (data instanceof Media || data instanceof VideoItem) {// 本地
                if (data instanceof Media) {
                    bmpOrg = ((Media) data).getThumbnailBitmap();
                } else {
                    IVideoItemInfo media = (IVideoItemInfo) data;
                    long[] shotTimes = media.getVideoshotTimes();
                    // Only a non-empty array whose first entry is non-zero overrides the default;
                    // for example, shot times {0, 5000} keep 3000.
                    if (shotTimes != null && shotTimes.length != 0 && shotTimes[0] != 0) {
                        vtime = shotTimes[0];
                    } 
                    bmpOrg = extractFrame(media.getVideoUrl(), (int)vtime);
                }
                // A missing thumbnail or a failed extraction ends here with null; the finally
                // block still runs but has nothing to recycle.
                if (bmpOrg == null) {
                    return null;
                }
                // The original is recycled in the outer finally once this scaled bitmap exists, so
                // bmpOrg must not be used after this line.
                bmpNew = scaleBitmap(bmpOrg, imageWidth, imageHeight, getImageCache());
            } else if (data instanceof MediaElement && ((MediaElement) data).isVideo()) {
                MediaElement se = (MediaElement) data;
                // Video elements are returned at the stream's native frame size without scaling,
                // and bmpOrg stays null so nothing is recycled.
                bmpNew = extractFrame(se.getMediaFilePath(), (int)timeoutMs);
            } else { // URL
                // 类型为文件路径，不为图片
                FileInputStream fileInputStream = null;
                try {
                    // Any other object is treated as a file path; an open or decode failure is
                    // printed and leaves bmpNew null.
                    fileInputStream = new FileInputStream(data.toString());
                    if (fileInputStream != null && fileInputStream.getFD() != null) {
                        bmpNew = decodeFromDescriptor(fileInputStream.getFD(), imageWidth, imageHeight, getImageCache());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileInputStream != null) {
                        // An IOException from close is caught by the outer handler, which then
                        // returns whatever bmpNew already holds.
                        fileInputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycles only the unscaled original from the local-media branch; bmpNew is the value
            // returned.
            if (bmpOrg != null) {
                bmpOrg.recycle();
            }
        }
        return bmpNew;
    }
    
    /**
     * 抽取指定位置的视频帧
     * @param videoPath 视频路径
     * @param timeUs     截图时间点：ms 
     * @return 截图
     */
    private static Bitmap extractFrame(String videoPath, int timeUs) {
        VideoConfiguration videoConfig = new VideoConfiguration();
        AacConfiguration audioConfig = new AacConfiguration();
        VideoSnapshotter snapshotter = new VideoSnapshotter();
        // A positive handle together with a positive width and height means the native probe
        // succeeded; otherwise the system thumbnail is used, and that may itself be null.
        int mediaHandle = MobileVideoSnapshot.getMediaInfo(videoPath, videoConfig, audioConfig);
        Bitmap bmp = null;
        try {
            if (mediaHandle > 0 && videoConfig.getVideoWidth() > 0 && videoConfig.getVideoHeight() > 0) {
                snapshotter.configure(videoPath, mediaHandle, videoConfig.getVideoWidth(), videoConfig.getVideoHeight());
                bmp = Bitmap.createBitmap(videoConfig.getVideoWidth(), videoConfig.getVideoHeight(),
                        Bitmap.Config.ARGB_8888);
                // timeUs is passed to captureFrame unchanged, and callers here pass milliseconds;
                // if capture fails, the full-size ARGB bitmap is replaced by the MINI_KIND
                // thumbnail.
                if (!snapshotter.captureFrame(bmp, timeUs)) {
                    bmp = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MINI_KIND);
                }
            } else {
                bmp = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MINI_KIND);
            }
        } finally {
            // Releases the snapshotter on every path, including when it was never configured.
            snapshotter.release();
        }
        return bmp;
    }
}
