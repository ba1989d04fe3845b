/*
 * Holds video encoding settings in a twenty-slot int array: slots 1-2 hold the surface size, 3 the
 * encoding bitrate, 4 the frame rate, 5-6 the video size, 7-8 the preview size, 9 the front-camera
 * flag and 10 the rotation. Callers get an instance from getInstance, from getProfileConfig for a
 * quality preset, or from an array. They may then call correctConfiguration to bring the size,
 * bitrate and frame rate within the caps held in the max fields. getConfiguration exposes the live
 * array.
 */
package com.landerix.kx.modal;

/**
 * 视频编码设置。
 * 包括尺寸、码率、帧率、预览尺寸等。
 */

public final class VideoConfiguration {
    /**
     * These caps are read only by correctConfiguration: longest side 480, bitrate 512*1024 and 30
     * fps.
     */
    private final int maxVideoSide = 480;
    private final int maxVideoBitRate = 512 * 1024;
    private final int maxVideoFrameRate = 30;

    public final boolean equals(VideoConfiguration c) {
        // Compares width, height, frame rate and rotation only, ignoring bitrate and the preview
        // and surface sizes. As an overload, it is chosen only when the argument's static type is
        // VideoConfiguration, and a null argument throws NullPointerException.
        if(getVideoWidth() == c.getVideoWidth()
                &&  getVideoHeight()== c.getVideoHeight()
                &&  getVideoFrameRate()== c.getVideoFrameRate()
                &&  getVideoRotate()== c.getVideoRotate()
                ) {
            return true;
        }
        return false;
    }

    public final String toString() {
        String s= String.format("vw:%d,vh:%d,bitrate:%d,frame rate:%d",
                getVideoWidth(), getVideoHeight(), getVideoEncodingBitRate(), getVideoFrameRate());

        return s;
    }

    /**
     * Default configuration:
     * preview Width, Height = 640, 480
     * surface Width, Height = 640, 480
     * video Width, Height = 320, 240
     */
    private int[] configuration = new int[20];

    private static VideoConfiguration instance;

    public static VideoConfiguration getInstance() {
        // Creates the shared instance with default settings on the first call and returns that
        // same object afterwards, so changes made through it are visible to every caller.
        if(instance == null) {
            instance = new VideoConfiguration();
            instance.setDefaultConfiguration();
        }
        return instance;
    }

    public VideoConfiguration() {

    }
    public VideoConfiguration(int[] dataArray) {
        // An array longer than twenty elements throws IndexOutOfBoundsException, and a shorter one
        // leaves the remaining slots at zero.
        System.arraycopy(dataArray, 0, configuration, 0, dataArray.length);
    }

    /**
     * 获取针对不同的配置信息
     * @param profileConfig 配置开关，0 低质量配置， 1 标准配置， 2 高质量配置
     * @param isPortrail 是否是竖屏，横屏为false
     */
    public static VideoConfiguration
        getProfileConfig(int profileConfig, boolean isPortrail) {
        VideoConfiguration c = new VideoConfiguration();
        c.setDefaultConfiguration();
        // Each preset starts from the defaults, and a profile value other than 0, 1 or 2 returns
        // the defaults unchanged.
        if (profileConfig == 0) {
            c.configuration[3] = 512 * 1024;
            c.configuration[4] = 24;
            c.setVideoSize(320, 240);
            c.setPreviewVideoSize(320, 240);
            c.setSurefaceSize(320, 240);
        } else if (profileConfig == 1) {
            c.configuration[3] = 512 * 1024;
            c.configuration[4] = 24;
            // Uses 480x320 when portrait and 480x360 when landscape, for all three sizes.
            c.setVideoSize(480, isPortrail ? 320 : 360);
            c.setPreviewVideoSize(480, isPortrail ? 320 : 360);
            c.setSurefaceSize(480,  isPortrail ? 320 : 360);
        } else if (profileConfig == 2) {
            // This bitrate of 2*1024*1024 is above maxVideoBitRate, so a later
            // correctConfiguration call lowers it to 512*1024.
            c.configuration[3] =  2 * 1024 * 1024;
            c.configuration[4] = 30;
            c.setVideoSize(640, 480);
            c.setPreviewVideoSize(640, 480);
            c.setSurefaceSize(640,  480);
        }

        return c;
    }

    public static final int PROFILE_LOW_QUALITY = 0;
    public static final int PROFILE_MEDIUM_QUALITY = 1;
    public static final int PROFILE_HIGH_QUALITY  = 2;

    /** video bit rate default 512 * 1024 */
    public final void setVideoEncodingBitRate(int rate) { configuration[3] = rate; }
    public final int getVideoEncodingBitRate() {return configuration[3]; }
    /** default 24 fps*/
    public final void setVideoFrameRate(int rate) { configuration[4] = rate; }
    public final int getVideoFrameRate() {return configuration[4];}
    /** preview surface, default 640 x 480 */
    public final void setSurefaceSize(int w, int h) { configuration[1] = w; configuration[2] = h; }
    /** preview Video Size, default 640 x 480 */
    public final void setPreviewVideoSize(int w, int h) { configuration[7] = w; configuration[8] = h; }
    /** Video Size, default 320 x 240 */
    public final void setVideoSize(int w, int h) { configuration[5] = w; configuration[6] = h; }
    public final int getVideoWidth() { return configuration[5]; }
    public final int getVideoHeight() { return configuration[6]; }
    public final int getVideoRotate() { return configuration[10]; }

    public final void setDefaultConfiguration() {
        // 320 240
        configuration[3] = maxVideoBitRate;
        configuration[4] = 24;
        setVideoSize(320, 240);
        setPreviewVideoSize(640, 480);
        setSurefaceSize(640, 480);
    }

    public final int[] getConfiguration() { return configuration; }

    /**
     *
     * @return  default 640 / 480
     */
    public final float getPreviewAspectRatio() {
        int previewW =  configuration[7];
        int previewH =  configuration[8];
        // Returns 0 instead of dividing by zero when no preview height is set; the defaults give
        // 640/480, about 1.333.
        float aspectRatio = previewH==0 ? 0 : (float) previewW / (float) previewH;

        return aspectRatio;
    }

    public final void setCameraIsFacingFront(boolean facingFront) {
        configuration[9] = facingFront ? 0x01 : 0x00;
    }

    public final boolean getCameraIsFacingFront() {
        return configuration[9] == 0x01;
    }

    /**
     * 修正长宽，码率和帧率
     */
    public final void correctConfiguration() {
        // Falls back to the video size when a preview dimension is not positive.
        int previewWidth = configuration[7] > 0 ? configuration[7] : configuration[5];
        int previewHeight = configuration[8] > 0 ? configuration[8] : configuration[6];
        int rawMax = Math.max(previewWidth, previewHeight);
        // The size changes only when the longer side exceeds 480. That side becomes 480, the other
        // keeps the aspect ratio after rounding, and an odd result is raised to even. For example,
        // 640x480 gives 480x360, and 1280x722 gives 480/1.7729 ≈ 270.75, rounded to 271 and raised
        // to 272.
        if( rawMax > maxVideoSide ) {
            float aspectRatio = (float) previewWidth / (float)previewHeight;
            if(previewWidth >= previewHeight) {
                previewWidth = maxVideoSide;
                previewHeight = Math.round(previewWidth / aspectRatio);
                if ( previewHeight % 2 > 0) {
                    previewHeight++;
                }
            } else {
                previewHeight = maxVideoSide;
                previewWidth = Math.round(previewHeight * aspectRatio);
                if(previewWidth % 2 > 0) {
                    previewWidth ++;
                }
            }
            // The corrected size is written to both the preview and video slots, so the two end up
            // equal.
            configuration[7] = previewWidth; configuration[5] = previewWidth;
            configuration[8] = previewHeight; configuration[6] = previewHeight;
        }

        // Bitrate and frame rate are clamped to their caps whether or not the size was changed.
        if(getVideoEncodingBitRate() > maxVideoBitRate) {
            configuration[3] = maxVideoBitRate;
        }
        if(getVideoFrameRate() > maxVideoFrameRate) {
            configuration[4] = maxVideoFrameRate;
        }
    }

}
