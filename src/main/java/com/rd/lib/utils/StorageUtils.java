/*
 * Reports whether storage can be used. A set cache path must be an existing writable directory;
 * otherwise the external storage state must be mounted, or mounted read-only.
 */
package com.rd.lib.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class StorageUtils {
	private static String cachePath = null;

	public static boolean isWritable() {
		boolean result = false;
		String path;
		if (TextUtils.isEmpty(cachePath)) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/";
		} else {
			path = cachePath;
		}
		// The two are equal only when cachePath is set, since the fallback path is never empty.
		if (path.equals(cachePath)) {
			File f = new File(path);
			if (f.exists() && f.isDirectory() && f.canWrite()) {
				result = true;
			}
		} else {
			String state = Environment.getExternalStorageState();
			if ("mounted".equals(state)) {
				result = true;
			} else if ("mounted_ro".equals(state)) {
				result = true;
			}
		}
		return result;
	}
}
