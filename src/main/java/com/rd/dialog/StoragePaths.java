/*
 * Finds the writable storage roots and the app's folder path below them, splitting each volume's
 * app files directory at "/Android/data/". init fills the shared list of roots and appFolder under
 * the class lock, and the other methods read them under the same lock. Before init, appDir gives
 * null and the primary root falls back to the platform's external storage directory. After init,
 * appFolder is never null, because the internal data folder serves as the root when no external
 * volume is usable.
 */
package com.rd.dialog;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the app can write to. The first root is the primary one; a second root
 * (a removable card) is where older copies of the app's data may be found. Each root holds the
 * app's folder at the same relative path, so a file can be looked up on another root by swapping
 * the root prefix.
 */
public final class StoragePaths {
    private static final String APP_DATA = "/Android/data/";

    private static final List<String> roots = new ArrayList<String>();
    /** Path of the app's folder below a root, without leading slash. */
    private static String appFolder;

    /**
     * Reads the mounted volumes again. Volumes whose app folder the system cannot give (not
     * mounted) are left out. Without any external volume, the app's internal data folder is the
     * only root.
     */
    public static synchronized void init(Context context) {
        roots.clear();
        appFolder = null;
        // The array has one entry per volume, and an entry is null for a volume that is not
        // available.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                // "/storage/emulated/0/Android/data/pkg/files" splits into the root
                // "/storage/emulated/0" and the app folder "Android/data/pkg/files". An index of 0
                // or less means there is no root before the marker, so the entry is skipped.
                int index = path.indexOf(APP_DATA);
                if (index <= 0) {
                    continue;
                }
                // The app folder is taken from the first volume only and assumed to be the same on
                // every other root.
                if (appFolder == null) {
                    appFolder = path.substring(index + 1);
                }
                roots.add(path.substring(0, index));
            }
        }
        if (roots.isEmpty()) {
            // For example, a files dir of "/data/data/pkg/files" gives the root "/data/data/pkg"
            // and the app folder "files".
            File internal = context.getFilesDir();
            roots.add(internal.getParent());
            appFolder = internal.getName();
        }
    }

    public static synchronized List<String> getStoragePaths() {
        // A copy is returned, so callers cannot change the shared list and it stays valid after a
        // later init.
        return new ArrayList<String>(roots);
    }

    public static List<String> getRoots() {
        return getStoragePaths();
    }

    public static synchronized String[] getAllRoots() {
        return roots.toArray(new String[roots.size()]);
    }

    /**
     * The primary root. Before init this is the platform's external storage directory.
     */
    public static synchronized String getPrimaryRoot() {
        if (roots.isEmpty()) {
            // Before init, appDir still returns null for this root, because appFolder is unset.
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return roots.get(0);
    }

    public static String getPrimaryStoragePath() {
        return getPrimaryRoot();
    }

    public static String getCurrentRoot() {
        return getPrimaryRoot();
    }

    public static String getDefaultPath() {
        return getPrimaryRoot();
    }

    public static String getRootPath() {
        return getPrimaryRoot();
    }

    public static String getDefaultLocation() {
        return getPrimaryRoot();
    }

    /**
     * The app's folder on the given root, or null before init.
     */
    static synchronized String appDir(String root) {
        if (appFolder == null || root == null) {
            return null;
        }
        return new File(root, appFolder).getAbsolutePath();
    }

    /**
     * The second root, or null when only one volume is mounted.
     */
    static synchronized String secondaryRoot() {
        // The secondary root is always the second volume in the order getExternalFilesDirs gave
        // them.
        return roots.size() > 1 ? roots.get(1) : null;
    }

    static synchronized boolean isReady() {
        return appFolder != null;
    }
}
