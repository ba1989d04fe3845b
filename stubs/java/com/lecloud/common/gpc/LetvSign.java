// Stand-in for the LeCloud SDK's request signer: keeps the server timestamp that signing uses.
package com.lecloud.common.gpc;

public final class LetvSign {
	public static String mServerTimestemp;

	private LetvSign() {
	}
}
