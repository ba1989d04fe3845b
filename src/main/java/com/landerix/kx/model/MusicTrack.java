/*
 * Adds the media-store fields and two picker flags to MusicInfo. Id, title and duration have
 * package-private setters and are filled only by model code such as MusicLibrary. selected and
 * playing are public for the picker to toggle; both start false and are independent of each other.
 */
package com.landerix.kx.model;

/**
 * A song of the device's music as the music picker lists it, with the picker's selected and
 * playing marks.
 */
public class MusicTrack extends MusicInfo {
    private long id;
    private String title;
    private int duration;
    private boolean selected;
    private boolean playing;

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /** Duration in ms. */
    public int getDuration() {
        return duration;
    }

    void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
