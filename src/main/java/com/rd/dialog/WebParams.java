/*
 * Builds parameter values for the web pages from local files. getMvListParam scans each folder
 * under StringUtils.getMvDir(), reads the first line of that folder's DownloadUtil flag file, and
 * joins the numeric ids with commas. readLine is its helper and always closes its reader.
 */
package com.rd.dialog;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Values the web pages are given in their addresses.
 */
public final class WebParams {

    /**
     * Ids of the MVs already downloaded, comma separated ("12,40"), so the MV list page can mark
     * them. Each unpacked MV folder holds its id in its flag file (see DownloadUtil).
     */
    public static String getMvListParam() {
        String mvDir = StringUtils.getMvDir();
        // listFiles gives null when the path is not a readable folder; a null folder path and this
        // case both yield "". Ids come in listFiles order, which is unsorted.
        File[] folders = mvDir == null ? null : new File(mvDir).listFiles();
        StringBuilder ids = new StringBuilder();
        if (folders != null) {
            for (File folder : folders) {
                File flag = DownloadUtil.getFlagFile(folder);
                if (!folder.isDirectory() || !flag.isFile()) {
                    continue;
                }
                String id = readLine(flag);
                // Blank, unreadable or non-numeric flag contents are skipped, so only digit ids
                // reach the page.
                if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
                    continue;
                }
                // A comma goes only between ids, so the result never starts or ends with one.
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(id);
            }
        }
        return ids.toString();
    }

    private static String readLine(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            // Only the first line is used, and it is trimmed; an empty file gives null.
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
