package com.rd.gallery;

/**
 * Gallery media that play over time (videos).
 */
public interface ThumbnailProvider {
    /** Duration in ms. */
    long getDuration();
}
