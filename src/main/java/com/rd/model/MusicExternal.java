/*
 * Plain public fields with no logic; callers fill and read them directly.
 */
package com.rd.model;

/**
 * A row of the external_music_list table (external music resource).
 */
public class MusicExternal {
    public int id;
    public String title;
    public String summary;
    public String url;
    /** The picture URL (column _imageurl). */
    public String surl;
    /** The downloaded file (column _localpath). */
    public String localp;
}
