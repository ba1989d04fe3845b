/*
 * Receives a scanned file path and a count of newly found files.
 */
package com.rd.model;

public interface OnShowScanFileInterface {
	public void scanFilePath(String path);
	public void scanNewFileNum(int count);
}
