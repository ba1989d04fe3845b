package com.landerix.kx.model;

/**
 * An artist of the music pages as the artist list holds it; the list has no fields to show yet.
 */
public class ArtistInfo {
}
