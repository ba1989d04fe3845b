/*
 * Checks and formats the text users type and see. Emails, mainland mobile numbers and passwords
 * are matched against fixed patterns, and lengths are counted under two weighting rules. Display
 * names go through decodeText and then maskPhone, so a URL-encoded phone number is first made
 * readable and then masked. Many methods are one-line aliases of another, so changing the base
 * method changes every alias. It also reads the device's own number from TelephonyManager and
 * gives the download path and MV folder used by the download code.
 */
package com.rd.dialog;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.rd.util.HashUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * Checks and formats for the text users type and see: account names, phone numbers, passwords,
 * comment lengths.
 */
public final class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** Mainland mobile numbers: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** 6 to 16 characters, no spaces. */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

    /** The text as typed. */
    public static String getText(TextView view) {
        return view.getText().toString();
    }

    public static String getInputText(TextView view) {
        return getText(view);
    }

    public static String getTrimmedText(TextView view) {
        return getText(view).trim();
    }

    /** True when nothing but spaces was typed. */
    public static boolean isEmpty(TextView view) {
        // The text is trimmed before it is measured, so "   " counts as empty even though getText
        // would return the spaces.
        return getTrimmedText(view).length() == 0;
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isEmailAddress(String text) {
        return isEmail(text);
    }

    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return isPhone(text);
    }

    public static boolean isValidPassword(String text) {
        // Not trimmed: a leading or trailing space fails the \S pattern, so " abcdef" is rejected.
        return text != null && PASSWORD.matcher(text).matches();
    }

    public static boolean isPassword(String text) {
        return isValidPassword(text);
    }

    /** Digits only, short enough for Long.parseLong. */
    public static boolean isNumeric(String text) {
        // Eighteen digits always fit in a long, whose largest value has 19 digits; every 19-digit
        // string is rejected, even one that would fit.
        return !TextUtils.isEmpty(text) && text.length() <= 18 && TextUtils.isDigitsOnly(text);
    }

    /**
     * Length in characters as counted for comments: a Chinese (non-ASCII) character counts 1 and
     * two ASCII characters count 1, rounded up. "ab" is 1, "你好a" is 3.
     */
    public static int weightedLength(String text) {
        if (text == null) {
            return 0;
        }
        int ascii = 0;
        int other = 0;
        for (int i = 0; i < text.length(); i++) {
            // charAt counts UTF-16 units, so a character outside the BMP adds 2 to other. "abc"
            // gives 0 + (3+1)/2 = 2.
            if (text.charAt(i) < 128) {
                ascii++;
            } else {
                other++;
            }
        }
        return other + (ascii + 1) / 2;
    }

    public static int countChars(String text) {
        return weightedLength(text);
    }

    public static int countLength(String text) {
        return weightedLength(text);
    }

    /** Length in bytes as counted for titles: ASCII 1, any other character 2. */
    public static int getByteLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // "a你" gives 1 + 2 = 3.
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /** "13812345678" becomes "138****5678"; other text is returned unchanged. */
    public static String maskPhone(String phone) {
        // Non-phone text, including null, comes back untouched; isPhone trims, so the mask below
        // is built from the trimmed digits.
        if (!isPhone(phone)) {
            return phone;
        }
        String digits = phone.trim();
        // substring(7) keeps the last four of the 11 digits: "13812345678" gives "138" + "****" +
        // "5678".
        return digits.substring(0, 3) + "****" + digits.substring(7);
    }

    public static String formatPhone(String phone) {
        return maskPhone(phone);
    }

    public static String formatPhoneNumber(String phone) {
        return maskPhone(phone);
    }

    /** Text the server sent URL-encoded ("%E4%BD%A0") made readable; plain text stays as it is. */
    public static String decodeText(String text) {
        // Only text containing '%' is decoded; URLDecoder then also turns each '+' into a space.
        if (text == null || text.indexOf('%') < 0) {
            return text;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException e) {
            return text;
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * A user name to show: decoded, and masked when the account name is a phone number. Null
     * gives "".
     */
    public static String toDisplayName(String name) {
        if (name == null) {
            return "";
        }
        // Decoding runs first, so an encoded phone number is masked once it has become plain
        // digits.
        return maskPhone(decodeText(name));
    }

    public static String formatName(String name) {
        return toDisplayName(name);
    }

    public static String formatNickname(String name) {
        return toDisplayName(name);
    }

    public static String formatAuthor(String name) {
        return toDisplayName(name);
    }

    /**
     * The device's own number without the +86 prefix, or "" when the SIM does not give it or the
     * app may not read it.
     */
    public static String getPhoneNumber(Context context) {
        String number = null;
        // Without the phone-state permission the platform throws SecurityException, which is
        // treated the same as an unknown number.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                number = manager.getLine1Number();
            }
        } catch (SecurityException e) {
            number = null;
        }
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        number = number.trim();
        // Only the +86 prefix is removed; any other country code stays in the result.
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        return number;
    }

    /**
     * Where FileDownloader leaves an MV package (extension ".webasset") fetched from url: in
     * TempDownLoad on external storage, named after the hash of the url without spaces.
     */
    public static String getDownloadPath(String url) {
        // The folder is not created here. URLs that differ only in spaces hash to the same file
        // name.
        File dir = new File(Environment.getExternalStorageDirectory(), "TempDownLoad/");
        String name = String.format("%s_.%s", HashUtil.hash(url.replace(" ", "")), ".webasset");
        return new File(dir, name).getAbsolutePath();
    }

    /** Folder of the unpacked MV packages, one folder each. */
    public static String getMvDir() {
        // Delegates to StorageUtil; WebParams.getMvListParam treats a null result as no folder.
        return StorageUtil.getExtractDir();
    }
}
