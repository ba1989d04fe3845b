/*
 * Extends the multipart entity so that bytes written during sending are counted and reported to a
 * listener as a percentage. writeTo wraps the target stream in ProgressOutputStream, which divides
 * by the stored length, so setContentLength must be called before writing.
 */
package com.rd.COn;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;


public final class ProgressMultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	private long contentLength;
	private final ProgressListener listener;

	public ProgressMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public final void setContentLength(long length) { 
		this.contentLength=length;
	}
	

	@Override
	public final void addPart(final org.apache.http.entity.mime.FormBodyPart forms) {
		super.addPart(forms);
	}
	
	@Override
	public final void writeTo(final OutputStream outstream)
			throws IOException {
		super.writeTo(new ProgressOutputStream(outstream, this.listener));
	}

	final class ProgressOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long bytesWritten;

		public ProgressOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.bytesWritten = 0;
		}

		// Routed through write(int) by FilterOutputStream so every byte is counted
		@Override
		public final void write(final byte[] b, int off, int len)
				throws IOException {
			super.write(b, off, len);
		}

		@Override
		public final void write(final int b) throws IOException {
			this.bytesWritten++;
			// Reports once per 51,200 bytes. For example, at 102,400 of 204,800 bytes it sends
			// 102400*100/204800 = 50.
			if (this.bytesWritten % (50 * 1024) == 0) {
				Log.i("CustomMutipartEntity", "transferred2:" + this.bytesWritten);
				this.listener
						.onProgress((int) ((this.bytesWritten * 100) / contentLength));
			}
			// Reaching the exact stored length also reports 100, even if the step above already
			// fired on that same byte.
			if(this.bytesWritten==contentLength){
				this.listener
						.onProgress(100);
			}
			// The count rises before the byte is passed on.
			super.write(b);
		}

		@Override
		public final void close() throws IOException {
			super.close();
		}
	}

	public static interface ProgressListener {
		public boolean onProgress(int i);
	}
}
