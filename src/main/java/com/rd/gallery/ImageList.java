/*
 * Queries the image provider and turns each row into a VideoObject carrying path, dates, location,
 * bucket, size and, on Jelly Bean and later, width and height. queryItems builds its WHERE clause
 * from buildSelection, which limits rows to one bucket when bucketId is set and otherwise matches
 * all rows. createItem then maps each cursor row by fixed column index. getAllBuckets and
 * getDcimBuckets share buildBucketMap, which groups rows by bucket and returns the buckets newest
 * first.
 */
package com.rd.gallery;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.rd.lib.util.DeviceUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

@TargetApi(16)
public final class ImageList extends MediaQuery {
	/**
	 * Column positions are fixed because createItem reads them by index, so reordering entries
	 * here needs matching changes there.
	 */
	public static final String[] BASE_PROJECTION = {
        MediaStore.Images.Media._ID,                //0
        MediaStore.Images.Media.DATA,               //1
        MediaStore.Images.Media.DATE_TAKEN,         //2
        MediaStore.Images.Media.TITLE,              //3
        MediaStore.Images.Media.MINI_THUMB_MAGIC,   //4
        MediaStore.Images.Media.MIME_TYPE,          //5
        MediaStore.Images.Media.DATE_MODIFIED,      //6
        "duration",                                 //7
        "artist",                                   //8
        "tags",                                     //9
        MediaStore.Images.Media.LATITUDE,           //10
        MediaStore.Images.Media.LONGITUDE,          //11
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, //12
        "resolution",                               //13
        MediaStore.Images.Media.SIZE                //14
    };
    /**
     * Same columns as BASE_PROJECTION plus WIDTH and HEIGHT at 15 and 16. It is used only when
     * DeviceUtils.hasJellyBean() holds, which is the same check createItem makes before reading
     * those indexes.
     */
    public static final String[] EXTENDED_PROJECTION = {
        MediaStore.Images.Media._ID,                //0
        MediaStore.Images.Media.DATA,               //1
        MediaStore.Images.Media.DATE_TAKEN,         //2
        MediaStore.Images.Media.TITLE,              //3
        MediaStore.Images.Media.MINI_THUMB_MAGIC,   //4
        MediaStore.Images.Media.MIME_TYPE,          //5
        MediaStore.Images.Media.DATE_MODIFIED,      //6
        "duration",                                 //7
        "artist",                                   //8
        "tags",                                     //9
        MediaStore.Images.Media.LATITUDE,           //10
        MediaStore.Images.Media.LONGITUDE,          //11
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, //12
        "resolution",                               //13
        MediaStore.Images.Media.SIZE,               //14
        MediaStore.Images.Media.WIDTH,               //15
        MediaStore.Images.Media.HEIGHT               //16
    };

    public ImageList(ContentResolver cr, Uri uri, int sort,
                     String bucketId, boolean isStaticContent) {
        super(cr, uri, sort, bucketId, isStaticContent);
    }

    @Override
    protected final MediaItem createItem(Cursor c) {
    	long id = c.getLong(0);
        Uri fileUrl = contentUri(id);
        // When DATE_TAKEN is 0 the date falls back to DATE_MODIFIED, which is in seconds, times
        // 1000, so 1500000000 becomes 1500000000000. An empty title falls back to the file path.
        // Width and height are read only under the Jelly Bean check that picked
        // EXTENDED_PROJECTION, because BASE_PROJECTION has no columns 15 or 16. A closed cursor
        // yields null.
        return c.isClosed() ? null : new VideoObject(this, contentResolver, c.getLong(0), c.getPosition(), fileUrl, c.getString(1),
                c.getString(5), c.getLong(2)==0 ? c.getLong(6) * 1000 : c.getLong(2),
                TextUtils.isEmpty(c.getString(3)) ? c.getString(1) : c.getString(3),
                c.getLong(7), c.getString(8), c.getString(9),
                c.getDouble(10), c.getDouble(11),
                c.getString(12), c.getString(13),
                c.getLong(14),
                DeviceUtils.hasJellyBean() ? c.getInt(15) : 0, DeviceUtils.hasJellyBean() ? c.getInt(16) : 0);
    }

    @Override
    protected final Cursor queryItems() {
        // Passing false means item queries never apply the DCIM filter; they use either bucketId
        // or the match-all clause.
        String selection = buildSelection(false);
        return MediaStore.Images.Media.query(contentResolver, baseUri,
                DeviceUtils.hasJellyBean() ? EXTENDED_PROJECTION : BASE_PROJECTION,
                selection, null, getSortOrder());
    }

    @Override
    public final HashMap<String, String> getAllBuckets() {
        return buildBucketMap(false);
    }

    @Override
    public final HashMap<String, String> getDcimBuckets() {
        return buildBucketMap(true);
    }

    private HashMap<String, String> buildBucketMap(boolean isDcim) {
        Uri uri = this.baseUri;
        // closes the WHERE clause so that the rows are grouped by bucket
        String selection = buildSelection(isDcim) + ") GROUP BY 1,(2";
        // Ordering the grouped rows by MAX(date_taken) DESC puts the bucket with the newest photo
        // first. The LinkedHashMap keeps that order, keyed by column 0 with column 1 as the value.
        Cursor cur = MediaStore.Images.Media.query(contentResolver, uri, bucketProjection, selection, null,
                "MAX(" + MediaStore.Images.ImageColumns.DATE_TAKEN + ") DESC");
        try {
            LinkedHashMap<String, String> buckets = new LinkedHashMap<String, String>();
            while (cur.moveToNext()) {
                buckets.put(cur.getString(0), cur.getString(1));
            }
            return buckets;
        } finally {
            // Runs even when reading a row throws, so the cursor is never left open.
            cur.close();
        }
    }

    private String buildSelection(boolean isDcim) {
    	String result;
        if (bucketId != null) {
            // only this bucket
            result = MediaStore.Images.Media.BUCKET_ID + " = '" + bucketId + "'";
        } else if (isDcim) {
            // Matches paths that start with the camera directory or contain the DCIM folder name
            // anywhere, so a path holding /DCIM/Screenshots/ also passes.
            StringBuilder cameraBuckets = new StringBuilder();
            cameraBuckets.append(MediaStore.Images.Media.DATA).append(" like '")
                    .append(ImageManager.getCameraDirectory()).append("%'");
            // Falls back to the literal folder name when the platform constant is empty.
            String dcim = TextUtils.isEmpty(Environment.DIRECTORY_DCIM) ? "DCIM" : Environment.DIRECTORY_DCIM;
            cameraBuckets.append(" OR  ").append(MediaStore.Images.Media.DATA).append(" like '%").append(dcim).append("%'");
            result = cameraBuckets.toString();
        } else {
            result = "1"; // match everything
        }
        return result;
    }
}
