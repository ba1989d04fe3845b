/*
 * Builds the gallery's MediaSource from an ImageListParam. The location picks the internal or
 * external MediaStore URIs, the inclusion bits pick which queries are added, and the bucket rules
 * decide which bucket id is passed on. A single source is returned as it is; several are wrapped
 * in a MergedMediaSource with the same sort. The factory methods differ only in queryAllBuckets.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Makes the media sources of the gallery screens from a description of what to list.
 */
public final class ImageManager {
    /**
     * These bits combine with |. By default images and videos are listed, and DRM images only when
     * their bit is set.
     */
    private static final int INCLUDE_IMAGES = 1;
    private static final int INCLUDE_DRM_IMAGES = 2;
    private static final int INCLUDE_VIDEOS = 4;

    /** Names the internal storage volume; any other location means external storage. */
    private static final String LOCATION_INTERNAL = "internal";

    private ImageManager() {
    }

    /**
     * What to list: where (the storage volume), which kinds (INCLUDE_* bits), in which order
     * (MediaQuery.SORT_*), and which bucket. The bucket applies when bucketFilterEnabled is set
     * or queryAllBuckets is not; isEmptyList lists nothing.
     */
    public static final class ImageListParam {
        public String location;
        public int inclusion = INCLUDE_IMAGES | INCLUDE_VIDEOS;
        public int sort = MediaQuery.SORT_DESCENDING;
        public String bucketId;
        public boolean isEmptyList;
        public boolean queryAllBuckets;
        public boolean bucketFilterEnabled;

        ImageListParam(String location, boolean queryAllBuckets) {
            this.location = location;
            this.queryAllBuckets = queryAllBuckets;
        }
    }

    /** Photos and videos of location, narrowed by bucketId once it is set. */
    public static ImageListParam createParam(String location) {
        return new ImageListParam(location, false);
    }

    /** Photos and videos of every bucket (for listing the buckets). */
    public static ImageListParam createBucketParam(String location) {
        return new ImageListParam(location, true);
    }

    /** Photos and videos of location, narrowed by bucketId once it is set. */
    public static ImageListParam createMediaParam(String location) {
        return new ImageListParam(location, false);
    }

    public static MediaSource createImageList(ContentResolver cr, ImageListParam param) {
        ArrayList<MediaSource> sources = new ArrayList<MediaSource>();
        if (!param.isEmptyList) {
            boolean internal = LOCATION_INTERNAL.equalsIgnoreCase(param.location);
            // From createParam (queryAllBuckets false), bucketId is passed on. From
            // createBucketParam, the bucket is null unless bucketFilterEnabled is set.
            String bucket = param.bucketFilterEnabled || !param.queryAllBuckets ? param.bucketId : null;
            if ((param.inclusion & INCLUDE_IMAGES) != 0) {
                Uri uri = internal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                sources.add(new ImageQuery(cr, uri, param.sort, bucket, false));
            }
            if ((param.inclusion & INCLUDE_VIDEOS) != 0) {
                Uri uri = internal ? MediaStore.Video.Media.INTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                sources.add(new ImageList(cr, uri, param.sort, bucket, false));
            }
            if ((param.inclusion & INCLUDE_DRM_IMAGES) != 0) {
                // DRM images are queried through the Files table of the same volume.
                sources.add(new DrmImageList(cr, MediaStore.Files.getContentUri(internal ? "internal" : "external"),
                        param.sort, bucket, false));
            }
        }
        // With isEmptyList set or no bits set, sources is empty, and an empty MergedMediaSource is
        // returned.
        if (sources.size() == 1) {
            return sources.get(0);
        }
        return new MergedMediaSource(sources.toArray(new MediaSource[sources.size()]), param.sort, false);
    }

    public static MediaSource queryMedia(ContentResolver cr, ImageListParam param) {
        return createImageList(cr, param);
    }

    /** The camera folder: DCIM/Camera on the external storage. */
    public static String getCameraDirectory() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Only the path is built; the folder is not checked or created.
        return new File(dcim, "Camera").getAbsolutePath();
    }
}
