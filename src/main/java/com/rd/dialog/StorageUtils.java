/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.rd.dialog;

import android.os.Environment;

public final class StorageUtils {
    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
