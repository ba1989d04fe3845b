/*
 * Static helpers for the uploader: one shared HTTP client for every request, error logging that
 * only runs in debug mode, MD5 hex digests of files and strings, and posting of messages to an
 * Android Handler.
 */
package com.rd.COn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rd.http.AuthCallback;
import com.rd.http.DeviceInfo;
import com.rd.http.RequestParams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UploadUtil {
	/**
	 * Because every request uses this one instance, the timeout set in SliceUploader.start applies
	 * to all calls.
	 */
	private static DeviceInfo client = new DeviceInfo();
	private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	public static void request(String url, RequestParams requestParams, AuthCallback responseHandler) {
		client.request(url, requestParams, responseHandler);
	}
	
	protected static DeviceInfo getClient() {
		return client;
	}
	
	/**
	 * Writes only while Settings2.enabled is set, which SliceUploader.start does when configs has
	 * a "debug" key.
	 */
	protected static void logError(String tag, String msg) {
		if (Settings2.enabled) {
			Log.e(tag, msg);
		}
	}
	
	/**
	 * Streams the file in 1024-byte blocks and returns lowercase hex, or null if the file cannot
	 * be opened or read.
	 */
	protected static String fileMd5(String filePath) {
		try {
			InputStream inputStream = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while ((numRead = inputStream.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			inputStream.close();
			byte[] b = md5.digest();
			return UploadUtil.toHex(b, b.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String toHex(byte[] byteArray, int length) {
		StringBuffer sb = new StringBuffer(length * 2);
		for (int i = 0; i < length + 0; i++) {
			// Each byte becomes two characters, high nibble first, so 0x3F gives "3f"; the masks
			// keep negative bytes from producing a negative index.
			char high = HEX_DIGITS[(byteArray[i] & 0xf0) >> 4];
			char low = HEX_DIGITS[byteArray[i] & 0xf];
			sb.append(high);
			sb.append(low);
		}
		return sb.toString();
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
	 * characters, or null if hashing throws.
	 */
	public static String md5Hex(String param) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(param.getBytes());
			byte[] digest = md.digest();
			int j = digest.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = digest[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str).toUpperCase();
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * The Bundle is attached as the message data.
	 */
	public static void sendProgress(int what, Bundle b, Handler handler) {
		Message msg = handler.obtainMessage(what);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
