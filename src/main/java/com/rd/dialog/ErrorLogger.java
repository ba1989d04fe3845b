/*
 * Writes each message or throwable to the system log at error level and, once init has given a
 * folder, appends it with a time stamp to that day's file. All file writes go through one
 * synchronized method, so entries from different threads do not interleave. logError and both
 * report overloads are plain aliases for log.
 */
package com.rd.dialog;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends errors and upload events to a log file per day, named yyyy-MM-dd.log, in the folder
 * given to init. The feedback screen sends today's file to the server. Every entry also goes to
 * the system log.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private static String logDir;

    /**
     * The folder can be changed at any time, and later writes use the new one.
     */
    public static synchronized void init(String dir) {
        logDir = dir;
    }

    /**
     * The name uses the device's local date, so entries after midnight go to a new file.
     * StorageUtil.getLogFilePath builds its path with this same name.
     */
    static String todayFileName() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
    }

    public static void log(String message) {
        // String.valueOf turns a null message into "null" instead of throwing.
        Log.e(TAG, String.valueOf(message));
        write(String.valueOf(message), null);
    }

    public static void log(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
        write(String.valueOf(error), error);
    }

    public static void logError(String message) {
        log(message);
    }

    public static void report(String message) {
        log(message);
    }

    public static void report(Throwable error) {
        log(error);
    }

    /**
     * Without a folder from init the entry stays in the system log only. A failed write is
     * reported there too and otherwise ignored.
     */
    private static synchronized void write(String message, Throwable error) {
        if (logDir == null) {
            return;
        }
        PrintWriter out = null;
        try {
            File dir = new File(logDir);
            // When the folder can neither be found nor created, the entry is dropped without any
            // warning.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            // FileWriter opens in append mode, and each call opens and closes the file again, so
            // no handle stays open between entries.
            out = new PrintWriter(new FileWriter(new File(dir, todayFileName()), true));
            out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message);
            if (error != null) {
                error.printStackTrace(out);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write log file", e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
