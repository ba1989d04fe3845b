// Stand-in for the upload SDK's HTTP helpers: reads a reply body as UTF-8 text and encodes pairs as a query string.
package com.media.upload.sdk.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class HttpUtil {
	private HttpUtil() {
	}

	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public static String encodeParams(List<? extends NameValuePair> pairs) {
		return URLEncodedUtils.format(pairs, "UTF-8");
	}
}
