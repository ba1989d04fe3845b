/*
 * Hashes text with MD5 and writes the 16-byte digest as 32 lower-case hex digits. hash does the
 * work, and md5 is another name for it.
 */
package com.rd.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of text, as 32 lower-case hex digits. Passwords, request signatures and download file
 * names are made with it.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /** MD5 of the UTF-8 bytes of text; null gives null. */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // High nibble first, then low; the mask stops a negative byte from sign-extending,
                // so 0xA3 gives "a3".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions become IllegalStateException; every Java platform must
            // provide MD5 and UTF-8.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        return hash(text);
    }
}
