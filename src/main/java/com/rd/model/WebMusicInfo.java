/*
 * Carries one song's fields with no logic of its own; the numbers start at 0 and the strings at
 * null until they are set.
 */
package com.rd.model;

/**
 * A song of the music pages: its server id, download URL, local file, artist, name and
 * duration (ms).
 */
public class WebMusicInfo {
    private long id;
    private String musicUrl;
    /**
     * Kept separate from musicUrl, so a song can have a download URL without any local file yet.
     */
    private String localPath;
    private String artName;
    private String musicName;
    /**
     * A long in milliseconds, so it holds lengths well past what an int would allow.
     */
    private long duration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getArtName() {
        return artName;
    }

    public void setArtName(String artName) {
        this.artName = artName;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
