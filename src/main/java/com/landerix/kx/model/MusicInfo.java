/*
 * setPath is package-private, so only model classes such as MusicLibrary fill in the path.
 */
package com.landerix.kx.model;

/**
 * A song file that can be mixed into a video.
 */
public class MusicInfo {
    private String path;

    public String getPath() {
        return path;
    }

    void setPath(String path) {
        this.path = path;
    }
}
