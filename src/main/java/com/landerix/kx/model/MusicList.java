package com.landerix.kx.model;

/**
 * The songs a slideshow may take its music from when none was chosen: the device's music, as
 * {@link MusicLibrary#load} lists it.
 */
public class MusicList extends MusicLibrary {
}
