/*
 * Lists DRM media rows from the provider as image items, querying only id, path and MIME type in
 * ascending id order. Each cursor row becomes a DrmImage whose orientation is fixed at 0 and whose
 * mini thumbnail comes from createThumbnail on every call, while getDcimBuckets defers to
 * ImageQuery.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

public final class DrmImageList extends ImageQuery implements MediaSource {
    private static final String[] DRM_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE};

    private static final class DrmImage extends ImageItem {
		protected DrmImage(MediaQuery query, ContentResolver cr, long id, int index, Uri contentUri,
				String filePath, String mimeType, String title) {
			super(query, cr, id, index, contentUri, filePath, mimeType, 0, title, 0, 0, 0);
		}
		@Override
		public final int getOrientation() {
			return 0;
		}
		@Override
		public final Bitmap getMiniThumb() {
			return createThumbnail();
		}
    }

    public DrmImageList(ContentResolver cr, Uri uri, int sort,
                        String bucketId, boolean isStaticContent) {
        super(cr, uri, sort, bucketId, isStaticContent);
    }

    @Override
    protected final MediaItem createItem(Cursor c) {
        // Column indexes follow DRM_PROJECTION: 0 is the id, 1 the file path and 2 the MIME type.
        // The title is built from the id, so id 42 yields DrmImage-42.
        long id = c.getLong(0);
        return new DrmImage(this, contentResolver, id, c.getPosition(), contentUri(id), c.getString(1),  c.getString(2), "DrmImage-" + id);
    }

    @Override
    protected final String getSortOrder() {
        return MediaStore.Video.Media._ID + " ASC";
    }

    @Override
    protected final Cursor queryItems() {
        // No selection is passed, so every row under baseUri is returned whatever bucketId holds.
        return this.contentResolver.query(baseUri, DRM_PROJECTION, null, null,
                MediaStore.Video.Media._ID + " ASC");
    }

    @Override
    public final HashMap<String, String> getDcimBuckets() {
        return super.getDcimBuckets();
    }
}
