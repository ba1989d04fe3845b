/*
 * Builds the list of finished MV template downloads from the MV folder. loadMvList keeps only
 * sub-folders whose flag file exists and orders them by the flag file's modification time. Each
 * one becomes an MvInfo whose id readId reads from the flag file and whose icon findIcon picks. A
 * folder whose flag file holds no readable number is left out.
 */
package com.landerix.kx.device;

import android.text.TextUtils;

import com.rd.dialog.DownloadUtil;
import com.rd.dialog.StringUtils;
import com.landerix.kx.model.MvInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * The MV templates downloaded into the MV folder. A template is a sub-folder that holds the
 * flag file written when its download finished (the file holds the template's id); its name is
 * the title and its first picture (one named "icon" preferred) the icon.
 */
public final class FilterRepository {

    private FilterRepository() {
    }

    /** The downloaded templates, oldest download first; empty when there is none. */
    public static ArrayList<MvInfo> loadMvList() {
        ArrayList<MvInfo> result = new ArrayList<MvInfo>();
        String root = StringUtils.getMvDir();
        // With no MV folder path set, an empty list is returned without touching the disk.
        if (TextUtils.isEmpty(root)) {
            return result;
        }
        File[] dirs = new File(root).listFiles();
        // listFiles gives null when the folder is missing or cannot be read, which also yields an
        // empty list.
        if (dirs == null) {
            return result;
        }
        final ArrayList<File> flagged = new ArrayList<File>();
        for (File dir : dirs) {
            // Only folders with a flag file count as finished downloads; loose files and
            // half-downloaded folders are skipped.
            if (dir.isDirectory() && DownloadUtil.getFlagFile(dir).isFile()) {
                flagged.add(dir);
            }
        }
        File[] sorted = flagged.toArray(new File[flagged.size()]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long ta = DownloadUtil.getFlagFile(a).lastModified();
                long tb = DownloadUtil.getFlagFile(b).lastModified();
                // The older flag comes first; equal times fall back to the folder name, e.g. two
                // flags both at 1000 ms put "a" before "b", so the order is the same on every
                // call.
                return ta < tb ? -1 : (ta == tb ? a.getName().compareTo(b.getName()) : 1);
            }
        });
        for (File dir : sorted) {
            Integer id = readId(DownloadUtil.getFlagFile(dir));
            // Flag files that are empty or hold no integer are skipped rather than given a default
            // id.
            if (id == null) {
                continue;
            }
            MvInfo info = new MvInfo();
            info.mvId = id;
            info.title = dir.getName();
            info.localIcon = findIcon(dir);
            result.add(info);
        }
        return result;
    }

    private static Integer readId(File flag) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(flag));
            try {
                String line = reader.readLine();
                // Only the first line counts, trimmed, so a first line of " 42 " gives 42; an
                // empty file gives null.
                return line == null ? null : Integer.valueOf(line.trim());
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // Unreadable and non-numeric flag files both give null, which loadMvList takes as "not
            // a template".
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String findIcon(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        // Sorted by path so the fallback picture is the same on every call, since listFiles
        // promises no order.
        Arrays.sort(files);
        File any = null;
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.US);
            // Extensions are matched on the lower-cased name, so .PNG and .Jpg count too.
            if (!(name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                continue;
            }
            // A picture whose name starts with icon wins at once, e.g. a.png, b.JPG, icon2.png
            // gives icon2.png; without it the result would be a.png.
            if (name.startsWith("icon")) {
                return f.getAbsolutePath();
            }
            if (any == null) {
                any = f;
            }
        }
        return any == null ? null : any.getAbsolutePath();
    }
}
