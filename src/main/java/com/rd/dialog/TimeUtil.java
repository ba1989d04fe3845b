/*
 * Turns millisecond durations and epoch-millisecond moments into display text. Each date format
 * creates a new SimpleDateFormat in Locale.US, which uses the device's default time zone.
 */
package com.rd.dialog;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text for durations and dates. Durations are in milliseconds and read "mm:ss", or "h:mm:ss" from
 * one hour on; a negative duration (time remaining) gets a leading minus.
 */
public final class TimeUtil {

    public static String formatDuration(long millis) {
        // The sign is handled separately: the absolute value is formatted and "-" is put in front,
        // so -65000 gives "-01:05". Milliseconds are truncated to whole seconds.
        long seconds = Math.abs(millis) / 1000;
        long hours = seconds / 3600;
        String text;
        if (hours > 0) {
            // For 3725000 ms: seconds 3725, hours 1, minutes (3725/60)%60 = 2, seconds 5, giving
            // "1:02:05".
            text = String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        } else {
            // Below an hour, seconds/60 is at most 59, so no modulo is needed.
            text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return millis < 0 ? "-" + text : text;
    }

    public static String formatTime(long millis) {
        return formatDuration(millis);
    }

    /**
     * With tenths, "mm:ss.t", for the trim bars where a second is too coarse.
     */
    public static String formatTime(long millis, boolean withTenths) {
        String text = formatDuration(millis);
        // The tenths come from the sub-second remainder: 65430 gives "01:05" + "." + 430/100, that
        // is "01:05.4".
        return withTenths ? text + "." + (Math.abs(millis) % 1000) / 100 : text;
    }

    /** Date and time of day of a moment in ms since 1970; empty for 0 or less. */
    public static String formatDate(long millis) {
        if (millis <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * A birthday as yyyy-MM-dd. A number is read as ms since 1970; other text is kept, with
     * slashes turned into dashes. Nothing gives "".
     */
    public static String formatBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        }
        String text = birthday.trim();
        // Up to 18 digits are parsed as ms since 1970, which is always in long range. Longer digit
        // strings and all other text fall through to the slash replacement, so "1990/01/02"
        // becomes "1990-01-02".
        if (TextUtils.isDigitsOnly(text) && text.length() <= 18) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(text)));
        }
        return text.replace('/', '-');
    }

    /** When a sign-in token runs out, as yyyy-MM-dd HH:mm:ss; "" when it has no end (0). */
    public static String formatExpires(long millis) {
        if (millis <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
