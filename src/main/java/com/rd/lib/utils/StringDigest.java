package com.rd.lib.utils;

import com.rd.util.HashUtil;

public final class StringDigest{
	// salted three-round hash, lower-cased after each round
	public static String digest(String data) {
		// Changing any salt or the order of rounds changes every digest produced.
		String digestData = HashUtil.hash("c6" + data).toLowerCase();
		digestData = HashUtil.hash(digestData + "3d").toLowerCase();
		return HashUtil.hash("f9" + digestData).toLowerCase();
	}
}
