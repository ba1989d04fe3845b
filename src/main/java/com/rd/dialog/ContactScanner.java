/*
 * Reads every phone entry in the address book and turns it into a friend list plus one
 * comma-joined string of numbers. Each raw number goes through normalize, which drops its
 * punctuation and any +86 prefix. Entries with no digits, or with a number already seen, are
 * skipped. The cursor is always closed, and a read that is refused yields null instead of an
 * exception.
 */
package com.rd.dialog;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.rd.model.AddFriendInfo;
import com.rd.model.LoadScanInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the phone numbers in the address book for the "find friends" screen.
 */
public final class ContactScanner {

    /**
     * One entry per phone number (name as nickname, number as key), in the address book's name
     * order, and the numbers each followed by a comma ("138...,139...,") in value. Returns null
     * when the address book cannot be read (no permission).
     */
    public static LoadScanInfo scanContacts(Context context) {
        Cursor cursor;
        try {
            // The query asks for only the name and number columns, sorted by display name, and
            // throws SecurityException when the contacts permission is missing.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        } catch (SecurityException e) {
            return null;
        }
        if (cursor == null) {
            return null;
        }
        LoadScanInfo info = new LoadScanInfo();
        info.list = new ArrayList<AddFriendInfo>();
        StringBuilder numbers = new StringBuilder();
        // Duplicates are checked on the normalized number, so "+86 138-1234-5678" and
        // "13812345678" count as one, and the first entry in name order keeps its name.
        Set<String> seen = new HashSet<String>();
        try {
            while (cursor.moveToNext()) {
                String number = normalize(cursor.getString(1));
                // A null number, or one with no digits at all, normalizes to null or "", and the
                // entry is dropped.
                if (TextUtils.isEmpty(number) || !seen.add(number)) {
                    continue;
                }
                String name = cursor.getString(0);
                AddFriendInfo friend = new AddFriendInfo();
                // An entry without a display name is listed under its number.
                friend.setNickname(TextUtils.isEmpty(name) ? number : name);
                friend.setKey(number);
                info.list.add(friend);
                numbers.append(number).append(',');
            }
        } finally {
            cursor.close();
        }
        // The string always ends with a comma when it is not empty, and it is "" when no usable
        // number was found.
        info.value = numbers.toString();
        return info;
    }

    /** Digits only, without the +86 prefix: "+86 138-1234-5678" gives "13812345678". */
    private static String normalize(String number) {
        if (number == null) {
            return null;
        }
        // Every character other than 0-9 is dropped, including '+', spaces and dashes.
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        String result = digits.toString();
        // The "86" is removed only when the raw text began with "+86", so a number that starts
        // with 86 without the plus keeps all of its digits.
        if (number.trim().startsWith("+86") && result.startsWith("86")) {
            result = result.substring(2);
        }
        return result;
    }
}
