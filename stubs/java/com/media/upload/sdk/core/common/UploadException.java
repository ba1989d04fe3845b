// Stand-in for the upload SDK's error: wraps what made a request fail.
package com.media.upload.sdk.core.common;

public class UploadException extends Exception {

	public UploadException(Throwable cause) {
		super(cause);
	}
}
