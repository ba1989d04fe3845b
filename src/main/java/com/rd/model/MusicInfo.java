/*
 * A plain bean: each getter returns its field and each setter stores the value unchecked. Fields
 * stay at Java defaults (0 or null) until set.
 */
package com.rd.model;

/**
 * A downloaded song as the music library lists it: its server id, name, artist, local file and
 * how often the server counted it downloaded.
 */
public class MusicInfo {
    /**
     * A long, unlike the int id of MusicItem.
     */
    private long id;
    private String name;
    private String artist;
    /**
     * Null until set; nothing here checks that the file exists.
     */
    private String localPath;
    /**
     * Only stored here; no method in this class counts downloads.
     */
    private int downloadCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }
}
