/*
 * Turns stored values back into constants through two lookups that never throw and fall back to
 * RD.
 */
package com.rd.model;

/**
 * Where a video is hosted. The ordinal is what the local database, the settings and parcels
 * store, and the setting screen lists IQIYI, YOUKU and ALIOSS at positions 0, 1 and 2, so the
 * order of the constants must not change.
 */
public enum VideoPlatform {
    IQIYI, YOUKU, ALIOSS, SIMI, RD, WOLE;

    /** The constant with this ordinal; RD for a value out of range. */
    public static VideoPlatform valueOf(int ordinal) {
        VideoPlatform[] all = values();
        // Examples: 0 gives IQIYI, 5 gives WOLE, and 6 or -1 gives RD.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : RD;
    }

    /**
     * The platform a text names: a constant name in any case (what toString stores) or an ordinal
     * as digits (what the server may send). RD for empty or unknown text.
     */
    public static VideoPlatform valueBy(String text) {
        if (text == null) {
            return RD;
        }
        // Surrounding spaces are removed first, so " youku " matches YOUKU.
        String s = text.trim();
        if (s.length() == 0) {
            return RD;
        }
        // Names are tried before digits, so "RD" and "3" both give a constant.
        for (VideoPlatform p : values()) {
            if (p.name().equalsIgnoreCase(s)) {
                return p;
            }
        }
        // "2" gives ALIOSS, "9" gives RD through valueOf, and text such as "abc" gives RD.
        try {
            return valueOf(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return RD;
        }
    }
}
