package com.rd.dialog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's folders. They sit in the app's folder on the primary storage root (see
 * StoragePaths): temp (work files, emptied on exit), log, cache, download, mv (unpacked MV
 * packages), video (saved videos), db (databases) and asset copies such as filter. The same
 * layout on the secondary root holds older data that is moved over to the primary one.
 */
public final class StorageUtil {
    private static final String TEMP = "temp";
    private static final String LOG = "log";
    private static final String CACHE = "cache";
    private static final String DOWNLOAD = "download";
    private static final String MV = "mv";
    private static final String VIDEO = "video";
    private static final String DB = "db";

    /**
     * Only these folders are created by init. Others, such as "filter" through getPath, are
     * created the first time they are asked for.
     */
    private static final String[] FOLDERS = {TEMP, LOG, CACHE, DOWNLOAD, MV, VIDEO, DB};

    /**
     * Together with currentTimeMillis, the counter keeps names unique within the process even when
     * two calls fall in the same millisecond.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    private static boolean initialized;

    /**
     * Finds the storage roots when that was not done yet and creates the folders on the primary
     * root. owner is 1 when the app sets storage up and 2 when the video provider does (it may run
     * first); both get the same folders.
     */
    public static synchronized void init(Context context, int owner) {
        // The roots are read only once. Later calls reuse them, so a volume mounted afterwards is
        // found only when StoragePaths.init is called directly.
        if (!StoragePaths.isReady()) {
            StoragePaths.init(context);
        }
        String root = getRootPath();
        for (String folder : FOLDERS) {
            ensureDir(new File(root, folder));
        }
        initialized = true;
    }

    public static void prepareStorage(Context context, int owner) {
        init(context, owner);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * The app's folder on the primary root, or null before the roots are known.
     */
    public static String getRootPath() {
        return StoragePaths.appDir(StoragePaths.getPrimaryRoot());
    }

    public static boolean ensureDir(File dir) {
        // The result is true when the directory exists afterwards, and false when the path is a
        // file or creation failed.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The path is returned even when creation failed. Null means only that the roots are not known
     * yet.
     */
    private static String folder(String name) {
        String root = getRootPath();
        if (root == null) {
            return null;
        }
        File dir = new File(root, name);
        ensureDir(dir);
        return dir.getAbsolutePath();
    }

    public static String getLogPath() {
        return folder(LOG);
    }

    public static String getLogDir() {
        return getLogPath();
    }

    /** Today's log file, the one ErrorLogger appends to. */
    public static String getLogFilePath() {
        // The file name comes from ErrorLogger.todayFileName, so the path moves to a new file at
        // local midnight.
        return new File(getLogPath(), ErrorLogger.todayFileName()).getAbsolutePath();
    }

    public static String getCacheDir() {
        return folder(CACHE);
    }

    public static String getCacheFilePath(String name, String suffix) {
        // ("a", "png") gives <cache>/a.png. The same arguments always give the same file.
        return new File(getCacheDir(), name + "." + suffix).getAbsolutePath();
    }

    public static String getDownloadDir() {
        return folder(DOWNLOAD);
    }

    /** Where MV packages are unpacked; each package holds one folder. */
    public static String getExtractDir() {
        return folder(MV);
    }

    /** A file in a folder of its own below the app's folder, e.g. ("filter", "a.png"). */
    public static String getPath(String folderName, String fileName) {
        return new File(folder(folderName), fileName).getAbsolutePath();
    }

    /** The work folder that temp files go to; it is emptied when the app exits. */
    public static String getDirectory() {
        return folder(TEMP);
    }

    /** Work file with exactly this name: the same name gives the same file. */
    public static String buildFilePath(String name, String suffix) {
        // ("kxp_camera", "jpg") gives <temp>/kxp_camera.jpg on every call, so each use overwrites
        // the last.
        return new File(getDirectory(), name + "." + suffix).getAbsolutePath();
    }

    public static String resolvePath(String name, String suffix) {
        return buildFilePath(name, suffix);
    }

    public static String getFilePath(String name, String suffix) {
        return buildFilePath(name, suffix);
    }

    /** New work file whose name starts with name: every call gives another file. */
    public static String createFilePath(String name, String suffix) {
        return new File(getDirectory(), uniqueName(name, suffix)).getAbsolutePath();
    }

    public static String createTempPath(String name, String suffix) {
        return createFilePath(name, suffix);
    }

    public static String createOutputPath(String name, String suffix) {
        return createFilePath(name, suffix);
    }

    /** New file for a saved video. */
    public static String createVideoPath() {
        return new File(folder(VIDEO), uniqueName("kxp_video", "mp4")).getAbsolutePath();
    }

    private static String uniqueName(String name, String suffix) {
        // The name "kxp_thumbnail", suffix "jpg", time 1000 and counter 7 give
        // "kxp_thumbnail_1000_7.jpg".
        return name + "_" + System.currentTimeMillis() + "_" + sequence.incrementAndGet() + "." + suffix;
    }

    /** Deletes everything inside the folder; the folder itself stays. */
    public static void clearFolder(String folderName) {
        String dir = folder(folderName);
        if (dir != null) {
            deleteContents(new File(dir));
        }
    }

    /**
     * Children are deleted first, because File.delete fails on a directory that is not empty.
     * Failed deletes are ignored, and listFiles returns null for a path that is not a readable
     * directory.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /** Database folder on the primary root, or null before the roots are known. */
    public static String getPrimaryDir() {
        return folder(DB);
    }

    public static String getPrimaryDbDir() {
        return getPrimaryDir();
    }

    /** Database folder on the secondary root, or null when there is no second root. */
    public static String getSecondaryDir() {
        String dir = StoragePaths.appDir(StoragePaths.secondaryRoot());
        // Unlike the primary folder, this folder is not created here, because it only holds older
        // data to be read.
        return dir == null ? null : new File(dir, DB).getAbsolutePath();
    }

    public static String getSecondaryDbDir() {
        return getSecondaryDir();
    }

    public static boolean existsInSecondaryDir(String fileName) {
        String dir = getSecondaryDir();
        // Only the secondary database folder is checked, and a directory with that name does not
        // count.
        return dir != null && new File(dir, fileName).isFile();
    }

    public static boolean databaseExists(String fileName) {
        return existsInSecondaryDir(fileName);
    }

    public static boolean tableExists(SQLiteDatabase db, String table) {
        if (db == null || table == null) {
            return false;
        }
        // The table name is passed as a bound argument, not spliced into the SQL, and
        // sqlite_master has a row for each table in the database.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table});
        try {
            // Any matching row means the table exists, and the cursor is closed on every path.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public static boolean hasTable(SQLiteDatabase db, String table) {
        return tableExists(db, table);
    }
}
