/*
 * Subclasses supply queryItems and createItem; getCursor runs the query once, getMediaAt makes an
 * item from the row at an index and caches it by index, and close closes the cursor and clears the
 * cache, so the next call queries again. getCount, getMediaAt and close share the cursor and cache
 * under the object's lock. The two bucket methods run their own queries and never use the list
 * cursor.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.HashMap;

/**
 * A media-store query read as a list: the cursor is opened on first use, items are made from
 * its rows on demand and kept until close. Subclasses say what to query and how a row becomes an
 * item.
 */
public abstract class MediaQuery implements MediaSource {
    /**
     * getSortOrder treats any value other than 1 as descending.
     */
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    /** Bucket id and name, the first two columns of a bucket query. */
    protected final String[] bucketProjection = {
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};

    protected final ContentResolver contentResolver;
    protected final Uri baseUri;
    protected final int sort;
    /** Only this bucket, or every bucket when null. */
    protected final String bucketId;
    protected final boolean isStaticContent;

    private Cursor cursor;
    /**
     * Kept apart from cursor so that a query that failed and left it null is not retried on every
     * call, only after close.
     */
    private boolean queried;
    /**
     * Items by cursor position; filled only when an index is first read.
     */
    private final HashMap<Integer, MediaItem> items = new HashMap<Integer, MediaItem>();

    protected MediaQuery(ContentResolver cr, Uri uri, int sort, String bucketId, boolean isStaticContent) {
        this.contentResolver = cr;
        this.baseUri = uri;
        this.sort = sort;
        this.bucketId = bucketId;
        this.isStaticContent = isStaticContent;
    }

    /** The item of the cursor's current row. */
    protected abstract MediaItem createItem(Cursor c);

    protected abstract Cursor queryItems();

    public abstract HashMap<String, String> getAllBuckets();

    public abstract HashMap<String, String> getDcimBuckets();

    /** Date taken, then id, in the direction of sort. */
    protected String getSortOrder() {
        // Sort 1 gives date taken then id, both ascending; any other value gives both descending,
        // with id breaking ties between equal dates.
        String direction = sort == SORT_ASCENDING ? " ASC" : " DESC";
        return MediaStore.MediaColumns.DATE_TAKEN + direction + ", " + MediaStore.MediaColumns._ID + direction;
    }

    protected Uri contentUri(long id) {
        return ContentUris.withAppendedId(baseUri, id);
    }

    private synchronized Cursor getCursor() {
        if (!queried) {
            queried = true;
            try {
                // Any RuntimeException from the subclass's query is logged and leaves a null
                // cursor, which the callers below read as an empty list.
                cursor = queryItems();
            } catch (RuntimeException e) {
                Log.w("MediaQuery", "query of " + baseUri + " failed: " + e);
                cursor = null;
            }
        }
        return cursor;
    }

    @Override
    public int getCount() {
        Cursor c = getCursor();
        // A failed query or a closed cursor reads as zero items.
        return c == null || c.isClosed() ? 0 : c.getCount();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public synchronized MediaItem getMediaAt(int index) {
        // A cached item is returned without moving the cursor.
        MediaItem item = items.get(index);
        if (item == null) {
            Cursor c = getCursor();
            // moveToPosition fails for an index outside 0 to count-1, so such an index returns
            // null and caches nothing; a null from createItem is not cached either.
            if (c != null && !c.isClosed() && c.moveToPosition(index)) {
                item = createItem(c);
                if (item != null) {
                    items.put(index, item);
                }
            }
        }
        return item;
    }

    @Override
    public synchronized void close() {
        // Clears every cached item and resets queried, so the next read opens a fresh cursor and
        // makes new items.
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
        queried = false;
        items.clear();
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        // Both bucket maps come from their own queries, not from the open list cursor.
        return getAllBuckets();
    }

    @Override
    public HashMap<String, String> getBucketsWithMedia() {
        return getDcimBuckets();
    }
}
