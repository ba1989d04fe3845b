/*
 * Implemented by MediaQuery over one store query and by MergedMediaSource over several; items are
 * read by index from 0 to getCount() minus one, and close drops what was read.
 */
package com.rd.gallery;

import java.util.HashMap;

/**
 * An ordered list of gallery media read from the media store. Close it when done.
 */
public interface MediaSource {
    int getCount();

    boolean isEmpty();

    /**
     * The shown implementations return null for an index out of range.
     */
    Media getMediaAt(int index);

    void close();

    /** Bucket id to bucket name of every bucket this source covers. */
    HashMap<String, String> getBucketIds();

    /** Bucket id to bucket name of every bucket, newest first. */
    HashMap<String, String> getAllBuckets();

    /** Bucket id to bucket name of the camera buckets, newest first. */
    HashMap<String, String> getBucketsWithMedia();
}
