package com.rd.model;

/**
 * A song of an artist as the artist-song list holds it; the list has no fields to show yet.
 */
public class MusicInfo {
}
