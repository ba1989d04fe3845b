/*
 * Reads the photo rows under baseUri, limited to bucketId when it is set, and MediaQuery turns
 * each row into an ImageItem through createItem when an index is first asked for. queryItems
 * supplies the cursor that MediaQuery opens lazily. The bucket maps come from separate queries
 * over bucketProjection, read newest photo first, where the first row seen for a bucket id fixes
 * its name and its place in the map.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The photos of the media store under a URI, of one bucket or of all.
 */
public class ImageQuery extends MediaQuery {
    /**
     * createItem reads these columns by position, so the numbered order here must stay in step
     * with the getLong, getString, getInt and getDouble calls there.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,            // 0
            MediaStore.Images.Media.DATA,           // 1
            MediaStore.Images.Media.DATE_TAKEN,     // 2
            MediaStore.Images.Media.TITLE,          // 3
            MediaStore.Images.Media.MIME_TYPE,      // 4
            MediaStore.Images.Media.ORIENTATION,    // 5
            MediaStore.Images.Media.LATITUDE,       // 6
            MediaStore.Images.Media.LONGITUDE,      // 7
            MediaStore.Images.Media.DATE_MODIFIED,  // 8
            MediaStore.Images.Media.WIDTH,          // 9
            MediaStore.Images.Media.HEIGHT          // 10
    };

    public ImageQuery(ContentResolver cr, Uri uri, int sort, String bucketId, boolean isStaticContent) {
        super(cr, uri, sort, bucketId, isStaticContent);
    }

    @Override
    protected MediaItem createItem(Cursor c) {
        long id = c.getLong(0);
        String path = c.getString(1);
        // A missing date taken falls back to the modification time, which is in seconds.
        long dateTaken = c.getLong(2) == 0 ? c.getLong(8) * 1000 : c.getLong(2);
        // A null or empty title falls back to the file path.
        String title = TextUtils.isEmpty(c.getString(3)) ? path : c.getString(3);
        // The cursor position is the list index MediaQuery caches the item under; contentUri
        // appends the row id to baseUri, so id 42 gives baseUri/42.
        return new ImageItem(this, contentResolver, id, c.getPosition(), contentUri(id), path,
                c.getString(4), dateTaken, title, c.getInt(5), c.getDouble(6), c.getDouble(7),
                c.getInt(9), c.getInt(10));
    }

    @Override
    protected Cursor queryItems() {
        if (bucketId != null) {
            // The bucket id is passed as a selection argument, never pasted into the SQL text.
            return contentResolver.query(baseUri, PROJECTION, MediaStore.Images.Media.BUCKET_ID + " = ?",
                    new String[] {bucketId}, getSortOrder());
        }
        return contentResolver.query(baseUri, PROJECTION, null, null, getSortOrder());
    }

    @Override
    public HashMap<String, String> getAllBuckets() {
        return buckets(null, null);
    }

    /** The buckets whose files lie in the camera folder or in any DCIM folder. */
    @Override
    public HashMap<String, String> getDcimBuckets() {
        // Two patterns: the camera directory as a path prefix, or DCIM anywhere in the path.
        return buckets(MediaStore.Images.Media.DATA + " LIKE ? OR " + MediaStore.Images.Media.DATA + " LIKE ?",
                new String[] {ImageManager.getCameraDirectory() + "%", "%DCIM%"});
    }

    /** Bucket id to name, in the order of each bucket's newest photo. */
    private HashMap<String, String> buckets(String selection, String[] args) {
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        ArrayList<String> where = new ArrayList<String>();
        if (selection != null) {
            where.add("(" + selection + ")");
        }
        if (bucketId != null) {
            where.add(MediaStore.Images.Media.BUCKET_ID + " = ?");
        }
        // Arguments must follow the order of the ? marks: the selection's own first, then
        // bucketId, whose clause comes after it.
        ArrayList<String> allArgs = new ArrayList<String>();
        if (args != null) {
            for (String a : args) {
                allArgs.add(a);
            }
        }
        if (bucketId != null) {
            allArgs.add(bucketId);
        }
        Cursor cur = null;
        try {
            // With neither filter, the selection and its arguments are null and every bucket under
            // baseUri is read.
            cur = contentResolver.query(baseUri, bucketProjection,
                    where.isEmpty() ? null : TextUtils.join(" AND ", where),
                    allArgs.isEmpty() ? null : allArgs.toArray(new String[allArgs.size()]),
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            while (cur != null && cur.moveToNext()) {
                String id = cur.getString(0);
                // The query returns one row per photo, newest first, so a bucket's first row is
                // its newest photo; later rows of that bucket and rows with a null id are skipped.
                if (id != null && !result.containsKey(id)) {
                    result.put(id, cur.getString(1));
                }
            }
        } catch (RuntimeException e) {
            // A failed query is logged and whatever was gathered, possibly nothing, is returned;
            // finally closes the cursor on both paths.
            android.util.Log.w("ImageQuery", "bucket query of " + baseUri + " failed: " + e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }
}
