/*
 * A multipart entity that reports upload progress. writeTo wraps the output stream in a
 * ProgressOutputStream, which counts bytes and gives the listener a percentage of the length
 * stored by setContentLength.
 */
package com.rd.net;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;

public final class ProgressMultipartEntity extends MultipartEntity {
	public interface ProgressListener {
		boolean onProgress(int percentage);
	}

	private long				contentLength;

	private final ProgressListener	listener;

	final class ProgressOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long bytesWritten;

		public ProgressOutputStream(OutputStream out, ProgressListener l) {
			super(out);
			this.listener = l;
			bytesWritten = 0;
		}

		@Override
		public final void write(byte[] buf, int offset, int len) throws IOException {
			// FilterOutputStream's array write calls write(int) once per byte, so bulk writes are
			// counted too.
			super.write(buf, offset, len);
		}

		@Override
		public final void write(int oneByte) throws IOException {
			bytesWritten++;
			// Reports every 51200 bytes; for a length of 204800 that gives 25, 50 and 75, and 100
			// twice at the last byte.
			if (bytesWritten % 51200 == 0) {
				Log.i("CustomMutipartEntity", "transferred2:" + bytesWritten);
				// setContentLength needs a positive length before writing, because the percentage
				// is divided by it.
				listener.onProgress((int) ((bytesWritten * 100) / contentLength));
			}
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

	public ProgressMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public final void setContentLength(long addLength) {
		this.contentLength = addLength;
	}

	@Override
	public final void addPart(FormBodyPart part) {
		super.addPart(part);
	}

	@Override
	public final void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(outstream, this.listener));
	}
}
