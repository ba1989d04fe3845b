/*
 * Process-wide holder of the application context that can empty the internal and external cache
 * folders. getInstance(Context) creates the single instance and initialises it on the first call
 * that passes a context. Until then clear() does nothing. Deletion walks each folder depth-first.
 */
package com.rd.discuss;

import android.content.Context;

import java.io.File;

/**
 * The app's cached files (downloaded images and other temporary copies in the internal and
 * external cache folders). One instance per process; clear() empties both folders, which the
 * app does when the session ends or when content the user saw was removed.
 */
public final class CacheManager {

    private static CacheManager instance;

    private Context appContext;

    private CacheManager() {
    }

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public static CacheManager getInstance(Context context) {
        CacheManager manager = getInstance();
        // Once a context is stored, later ones are ignored here; calling init directly still
        // replaces it.
        if (manager.appContext == null && context != null) {
            manager.init(context);
        }
        return manager;
    }

    public static CacheManager get(Context context) {
        return getInstance(context);
    }

    public void init(Context context) {
        // The application context is kept so that the long-lived instance holds no Activity. The
        // caller's context is used only when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = appContext.getCacheDir();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Deletes everything below the cache folders; the folders themselves stay. */
    public void clear() {
        if (appContext == null) {
            return;
        }
        deleteContents(appContext.getCacheDir());
        // getExternalCacheDir can be null when external storage is unavailable; deleteContents
        // returns on null.
        deleteContents(appContext.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are emptied first because File.delete fails on a non-empty folder;
                // failed deletions are ignored.
                deleteContents(f);
            }
            f.delete();
        }
    }
}
