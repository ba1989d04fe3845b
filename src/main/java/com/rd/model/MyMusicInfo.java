/*
 * Pairs a WebMusicInfo with a download count kept as text; both are plain fields that are null
 * until set.
 */
package com.rd.model;

/**
 * A row of the my-music list: the song and, for downloaded songs, how often it was downloaded.
 */
public class MyMusicInfo {
    private WebMusicInfo mInfo;
    private String downtimes;

    public WebMusicInfo getmInfo() {
        return mInfo;
    }

    public void setmInfo(WebMusicInfo info) {
        mInfo = info;
    }

    public String getDowntimes() {
        return downtimes;
    }

    public void setDowntimes(String downtimes) {
        this.downtimes = downtimes;
    }
}
