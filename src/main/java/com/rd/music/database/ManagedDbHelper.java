/*
 * Callers get the one shared connection from getWritableDb or getReadableDb, and openWritable and
 * openReadable are the same calls. The first open runs migrate, which picks onCreate, onUpgrade or
 * onDowngrade from the file's stored version inside one transaction. Every connection method locks
 * the helper, so all threads share one handle. closeDatabase drops it, and the next call opens it
 * again and migrates again if needed.
 */
package com.rd.music.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

/**
 * Opens one SQLite file in a chosen folder (the app's primary or secondary storage folder, or the
 * app's database folder when none is given) and keeps its schema at a version, like
 * SQLiteOpenHelper: a new file gets onCreate, an older one onUpgrade, a newer one onDowngrade.
 * One connection is opened lazily, shared by readers and writers, and opened again after it was
 * closed.
 */
public abstract class ManagedDbHelper {
    private static final String TAG = "ManagedDbHelper";

    private final File file;
    private final int version;
    private SQLiteDatabase database;

    public ManagedDbHelper(Context context, String dir, String name, int version) {
        // A new file reports version 0, so a helper version of at least 1 is needed for onCreate
        // to run and for the stored version to differ from it.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.file = dir != null ? new File(dir, name) : context.getDatabasePath(name);
        this.version = version;
    }

    /** A new file: creates the schema. By default hands over to onCreate2. */
    public void onCreate(SQLiteDatabase db) {
        onCreate2(db);
    }

    /** The schema-creating step for helpers that keep onCreate as it is. */
    public void onCreate2(SQLiteDatabase db) {
    }

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** The file is newer than this helper; the schema is left as it is. */
    public void onDowngrade(int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase getWritableDb() {
        // A read-only connection is never returned here; a writable open is tried instead.
        if (database != null && database.isOpen() && !database.isReadOnly()) {
            return database;
        }
        File parent = file.getParentFile();
        // The folder is made first, so that a file in a storage folder that does not exist yet can
        // still be created.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            migrate(db);
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
        // Any earlier connection, for example a read-only one, is closed only after the migration
        // has succeeded.
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = db;
        return db;
    }

    /** The shared connection; read-only when the file cannot be written. */
    public synchronized SQLiteDatabase getReadableDb() {
        if (database != null && database.isOpen()) {
            return database;
        }
        try {
            return getWritableDb();
        } catch (SQLiteException e) {
            // A missing file has nothing to read, so the error is passed on. Only an existing file
            // falls back to read-only.
            if (!file.exists()) {
                throw e;
            }
            Log.w(TAG, "opening " + file + " read-only: " + e.getMessage());
            // No migration runs on this path, so the schema may be at a version other than this
            // helper's.
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            return database;
        }
    }

    public SQLiteDatabase openWritable() {
        return getWritableDb();
    }

    public SQLiteDatabase openReadable() {
        return getReadableDb();
    }

    public synchronized void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    private void migrate(SQLiteDatabase db) {
        int current = db.getVersion();
        if (current == version) {
            return;
        }
        db.beginTransaction();
        try {
            if (current == 0) {
                onCreate(db);
            } else if (current < version) {
                onUpgrade(db, current, version);
            } else {
                onDowngrade(current, version);
            }
            // Set inside the transaction, so if a callback throws, endTransaction rolls back both
            // the schema and the version, and the next open tries again. After onDowngrade, the
            // file is marked with this helper's lower version.
            db.setVersion(version);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
