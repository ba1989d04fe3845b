/*
 * A multipart entity that reports upload progress as a percentage. writeTo wraps the real output
 * stream in a counting stream, and every byte the superclass writes passes through it. The
 * percentage is computed against a length stored by setContentLength, so that method must be
 * called before the entity is written. The listener's boolean result is ignored.
 */
package com.rd.net2;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;

public final class ProgressMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public ProgressMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public static interface ProgressListener {
		boolean onProgress(int progress);
	}

	/**
	 * The total byte count used as the divisor for percentages; it stays 0 until setContentLength
	 * is called.
	 */
	private long contentLength;

	public final void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	@Override
	public final void addPart(FormBodyPart part) {
		super.addPart(part);
	}

	@Override
	public final void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(outstream, listener));
	}

	// Counts written bytes and reports progress every 50 KB
	final class ProgressOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long bytesWritten;

		public ProgressOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			bytesWritten = 0;
		}

		/**
		 * FilterOutputStream's bulk write sends each byte through write(int), so counting happens
		 * there.
		 */
		@Override
		public final void write(byte[] buffer, int offset, int length) throws IOException {
			super.write(buffer, offset, length);
		}

		@Override
		public final void write(int oneByte) throws IOException {
			bytesWritten += 1;
			// A report goes out every 51,200 bytes. For example, with a 204,800-byte body the
			// reports are 25, 50, 75 and 100.
			if ((bytesWritten % (50 * 1024)) == 0) {
				Log.i("CustomMutipartEntity", "transferred2:" + bytesWritten);
				listener.onProgress((int) ((bytesWritten * 100) / contentLength));
			}
			// Sends 100 when the count reaches the total exactly. A total that is a multiple of
			// 51,200 therefore sends 100 twice.
			if (bytesWritten == contentLength) {
				listener.onProgress(100);
			}
			super.write(oneByte);
		}

		@Override
		public final void close() throws IOException {
			super.close();
		}
	}
}
