/*
 * Reports a download's progress percent, its final file path or its failure, keyed by file id.
 */
package com.rd.download;

public interface DownloadCallback {

    void onSuccess(long fileId, String filePath);

    void onProgress(long fileId, int progress);

    void onFailed(long fileId);
}
