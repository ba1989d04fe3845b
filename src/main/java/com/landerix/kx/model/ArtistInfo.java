/*
 * A plain mutable holder filled by DownloadedMusic.artists, which sets the name once and adds one
 * to songCount for each song by that artist.
 */
package com.landerix.kx.model;

/**
 * An artist of the music library: the name the downloaded songs carry and how many of them there
 * are.
 */
public class ArtistInfo {
    private String name;
    private int songCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }
}
