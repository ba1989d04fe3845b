/*
 * A plain bean with unchecked getters and setters; unset fields stay 0 or null.
 */
package com.rd.model;

/**
 * A local or built-in song: id (the hash of its path), title, duration in ms, file path and,
 * for built-in songs, the name of the asset it was copied from.
 */
public class MusicItem {
    /**
     * Stored as given; nothing here computes the hash or checks it against the path.
     */
    private int id;
    private String title;
    /**
     * Stored as given; nothing here converts or checks the unit.
     */
    private long duration;
    private String path;
    /**
     * Left null unless set, so a null value tells callers no asset name was recorded.
     */
    private String assetsName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAssetsName() {
        return assetsName;
    }

    public void setAssetsName(String assetsName) {
        this.assetsName = assetsName;
    }
}
