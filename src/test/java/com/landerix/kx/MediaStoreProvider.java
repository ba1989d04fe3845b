/*
 * Keeps rows for photos, videos and songs in an in-memory SQLite database and answers content
 * provider calls from it. onCreate builds one table per media kind, and query, insert, update and
 * delete each start by mapping the URI to a table through table(). A new registration gets a new
 * instance and a new database, so each test starts with an empty store.
 */
package com.landerix.kx;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

/**
 * The device's media store for the tests: photos, videos and songs in SQLite, answered as the platform's provider
 * does. A test registers it under "media" (Robolectric.setupContentProvider), which gives an empty store.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Exists only as long as this provider instance, so nothing carries over between
     * registrations.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // All three tables share one column set, so a row shaped for any kind fits any table;
        // orientation and is_music are 0 when an insert leaves them out.
        for (String t : new String[] {"images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, datetaken INTEGER,"
                    + " title TEXT, mini_thumb_magic INTEGER, mime_type TEXT, date_modified INTEGER,"
                    + " orientation INTEGER DEFAULT 0, latitude REAL, longitude REAL, width INTEGER, height INTEGER,"
                    + " bucket_id TEXT, bucket_display_name TEXT, _size INTEGER, duration INTEGER, artist TEXT,"
                    + " tags TEXT, description TEXT, resolution TEXT, is_music INTEGER DEFAULT 0)");
        }
        return true;
    }

    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        // Accepts only three-segment paths that end in media, e.g. segments [x, video, media] give
        // video. Four segments, such as an item URI with an id, or an unknown kind give null.
        return s.size() == 3 && "media".equals(s.get(2)) && s.get(1).matches("images|video|audio") ? s.get(1) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String t = table(uri);
        // An unknown URI gets no cursor rather than an exception.
        if (t == null) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t);
        return qb.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id from SQLite is appended to the given collection URI, so the caller gets the
        // item URI; a failed insert gives -1 as that id.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Returns SQLite's count of changed rows; delete below does the same for removed rows.
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
