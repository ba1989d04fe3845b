/*
 * Wraps the caller's parameter map, filling it in place with file metadata, and carries the
 * current step number that SliceUploader's handler reads to route each reply.
 */
package com.rd.COn;

import java.io.File;
import java.util.HashMap;

public final class UploadParams {
	/**
	 * Stays -1 until the first setStep, and -1 matches no step constant.
	 */
	private int step = -1;
	private HashMap<String, String> params;
	
	public UploadParams(HashMap<String, String> params) {
		this.params = params;
	}
	
	public final int getStep() {
		return this.step;
	}
	
	public final void setStep(int step) {
		this.step = step;
	}
	
	public final String getParam(String key) {
		return this.params.containsKey(key) ? this.params.get(key) : null;
	}
	
	public final Boolean prepareFile() {
		String fileName = this.params.get("file_name");
		if (fileName != null) {
			UploadUtil.logError("upload file_name", fileName);
			File file = new File(fileName);
			if (!file.exists()) {
				return false;
			}
			String md5 = UploadUtil.fileMd5(fileName);
			if (md5 == null) {
				return false; // the file could not be read
			}
			this.params.put("file_md5", md5);
			this.params.put("file_size", String.valueOf(file.length()));
			// This is the text after the last dot, so "clip.mp4" gives "mp4"; a name with no dot
			// gives the whole name.
			this.params.put("ext", fileName.substring(fileName.lastIndexOf(".") + 1));
			return true;
		}
		return false;
	}
}
