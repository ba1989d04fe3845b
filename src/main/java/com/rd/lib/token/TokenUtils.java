/*
 * Derives a token from the nbtime text alone, through HashUtil, with no key and no state.
 */
package com.rd.lib.token;

import com.rd.util.HashUtil;

/**
 * Makes the nbtoken header that goes beside nbtime on every synchronous form post.
 */
public final class TokenUtils {

	private TokenUtils() {
	}

	/**
	 * The same double hash as the other signed fields: lower-case hash of the lower-case hash of
	 * the time text, so the token changes with every nbtime.
	 */
	public static String createToken(String nbtime) {
		// Both hash results are lower-cased, so the token is the same whatever case HashUtil
		// returns.
		return HashUtil.hash(HashUtil.hash(nbtime).toLowerCase()).toLowerCase();
	}
}
