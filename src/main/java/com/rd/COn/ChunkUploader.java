/*
 * Uploads one slice of the video in a multipart POST over HttpURLConnection. upload copies the
 * first length bytes of buffer into the file part and sends the built entity with a fixed length.
 * It then reads the reply body as UTF-8 from the input stream, or from the error stream for status
 * 400 and above. Any exception is logged and turns into an empty string, and the connection is
 * disconnected on every path.
 */
package com.rd.COn;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Sends one slice of the video file. The request is a multipart POST: first the text fields
 * (fileid, start = byte offset of the slice in the file, length = bytes in the slice), then the
 * slice itself as the file part "upfile", named after the video file.
 */
public final class ChunkUploader {
	/**
	 * Connect and read timeout in milliseconds: 20 seconds each.
	 */
	private static final int TIMEOUT = 20 * 1000;

	public ChunkUploader(Context context) {
	}

	/**
	 * Returns the reply body, also for a status other than 200, or "" when the request fails.
	 */
	public String upload(String url, Map<String, String> params, byte[] buffer, int length, String fileName) {
		HttpURLConnection conn = null;
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			ContentType text = ContentType.create("text/plain", "UTF-8");
			for (Map.Entry<String, String> p : params.entrySet()) {
				builder.addTextBody(p.getKey(), p.getValue(), text);
			}
			// Only length bytes are sent, so a reused buffer larger than the last slice adds no
			// stale bytes; a length beyond the buffer throws and yields "".
			byte[] slice = new byte[length];
			System.arraycopy(buffer, 0, slice, 0, length);
			builder.addBinaryBody("upfile", slice, ContentType.APPLICATION_OCTET_STREAM, new File(fileName).getName());
			HttpEntity entity = builder.build();

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			// Fixed-length streaming sends the entity with its exact Content-Length, without the
			// connection buffering the whole body first.
			conn.setFixedLengthStreamingMode((int) entity.getContentLength());
			OutputStream out = conn.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status != 200) {
				Log.d(SliceUploader.TAG, "slice upload status " + status);
			}
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// The error stream can be null, which gives "" just like a failure.
			if (in == null) {
				return "";
			}
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					body.write(b, 0, n);
				}
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			if (!TextUtils.isEmpty(e.getMessage())) {
				Log.w(SliceUploader.TAG, e.getMessage());
			}
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
