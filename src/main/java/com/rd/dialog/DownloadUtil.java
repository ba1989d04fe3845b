/*
 * Downloads a URL into the download folder at most once, using a stable file name derived from the
 * URL. A partly written file is kept under a ".part" name until it is complete. unzip unpacks a
 * package into a folder and skips entries whose paths point outside that folder. All methods
 * block, log their failures through Logger2 and return null or false instead of throwing.
 */
package com.rd.dialog;

import android.text.TextUtils;

import com.rd.util.HashUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Blocking downloads into the download folder, and unpacking of downloaded packages. Call from a
 * worker thread.
 */
public final class DownloadUtil {
    /** Marks an unpacked MV folder and holds the id the MV was downloaded under. */
    private static final String FLAG_FILE = ".mvid";

    /**
     * Fetches url once: the file is named after the hash of url (keeping its extension) and a
     * file already there is used again. Returns the local path, or null when url is empty or the
     * download fails.
     */
    public static String download(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // This is null while the storage roots are still unknown, so nothing is downloaded before
        // StorageUtil can name a folder.
        String dir = StorageUtil.getDownloadDir();
        if (dir == null) {
            return null;
        }
        File target = new File(dir, HashUtil.hash(url) + extensionOf(url));
        // A zero-length file does not count as a cached copy, so it is downloaded again.
        if (target.isFile() && target.length() > 0) {
            return target.getAbsolutePath();
        }
        // The body is written to "<target>.part" and renamed only once it is complete. Otherwise
        // the cache check above would accept a half-written file.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Only status 200 is accepted. Any other code gives null without writing a file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger2.log("DownloadUtil", "download failed, status " + connection.getResponseCode() + ": " + url);
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            copy(in, out);
            // The stream is closed before the rename so the data is on disk first. Setting it to
            // null keeps the finally block from closing it a second time.
            out.close();
            out = null;
            // An empty body or a failed rename leaves no file behind, and the caller gets null.
            if (part.length() == 0 || !part.renameTo(target)) {
                part.delete();
                return null;
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Logger2.log("DownloadUtil", "download failed: " + url + " " + e);
            part.delete();
            return null;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String downloadThumbnail(String url) {
        return download(url);
    }

    /** ".mp3" for "http://h/a/b.mp3?x=1"; "" when the last path part has no short extension. */
    private static String extensionOf(String url) {
        // The query is cut off at the first '?', and only the text after the last '/' is examined.
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        String extension = name.substring(dot + 1);
        // Only 1 to 5 letters or digits count as an extension: "a.tar.gz" gives ".gz", while "a."
        // and "a.html-x" give "".
        return extension.length() > 0 && extension.length() <= 5 && extension.matches("[A-Za-z0-9]+")
                ? "." + extension : "";
    }

    /**
     * Unpacks the zip file into destDir. Entries that would land outside destDir are skipped.
     * Returns false when the file cannot be read to its end.
     */
    public static boolean unzip(String zipPath, String destDir) {
        ZipInputStream zip = null;
        try {
            File dest = new File(destDir);
            dest.mkdirs();
            // The trailing separator stops a sibling folder such as "mv2" from passing the prefix
            // check meant for "mv".
            String base = dest.getCanonicalPath() + File.separator;
            zip = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry such as "../x" is
                // skipped instead of being written above destDir.
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // An existing file with the same path is overwritten.
                OutputStream file = new FileOutputStream(out);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes exactly one entry's bytes.
                    copy(zip, file);
                } finally {
                    file.close();
                }
            }
            // The result is true even when some entries were skipped by the path check.
            return true;
        } catch (IOException e) {
            Logger2.log("DownloadUtil", "unzip failed: " + zipPath + " " + e);
            return false;
        } finally {
            close(zip);
        }
    }

    /** The file in an unpacked MV folder that holds the MV's id (see WebParams). */
    public static File getFlagFile(File mvDir) {
        return new File(mvDir, FLAG_FILE);
    }

    /**
     * The data is copied in 8 KB chunks, and neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Errors on close are swallowed, so cleanup in a finally block cannot replace the original
     * exception.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
