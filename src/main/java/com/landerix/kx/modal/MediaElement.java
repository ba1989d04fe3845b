/*
 * Contract for one media item: its file path, video flag, size, trim start and end, and mix
 * factor, plus validity checking and copying.
 */
package com.landerix.kx.modal;

public interface MediaElement {
    boolean isValid();

    MediaElement copy();

    String getMediaFilePath();

    int getVideoDuration();

    int getVideoTimeStart();

    void setVideoTimeStart(int videoTimeStart);

    int getVideoTimeEnd();

    void setVideoTimeEnd(int videoTimeEnd);

    float getVideoMixFactor();

    void setVideoMixFactor(float videoMixFactor);

    boolean isVideo();

    int getWidth();

    int getHeight();
}
