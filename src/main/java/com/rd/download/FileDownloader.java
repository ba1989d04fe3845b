/*
 * Downloads one URL by HTTP GET into a temp folder on external storage and reports through a
 * DownloadCallback. start2 prepares the folder and runs download on a new thread. Bytes go to a
 * ".io" file, which is renamed to its final name only after a full read that was not cancelled.
 * Failures go to retry, which sleeps and calls download again on the same thread until the
 * attempts run out. The static cancel flag is shared by every instance: cancelAll stops all
 * running reads, and each start2 clears the flag again.
 */
package com.rd.download;

import android.os.Environment;
import android.util.Log;

import com.rd.util.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader {
    /**
     * retryCount is reset to 1 and raised at the start of each download, so the first attempt runs
     * at 2 and the retries at 3 and 4. After that the check in retry fails: three attempts in all,
     * then onFailed.
     */
    private final int maxRetries = 3; //下载失败时，重新获取的上限次数
    private int retryCount = 1;  //重新获取的次数
    private File tempDir; //缓存文件夹

    private long elapsedTime = 0;


    private int lastProgress = 0;

    private DownloadCallback listener;

    private String url;

    private long fileId;

    private String extension;

    private static volatile boolean cancelled = false;

    /**
     * @param fileId    文件标识
     * @param url       文件url
     * @param extension 缓存文件扩展名，根据此扩展名修改生成
     */
    public FileDownloader(long fileId, String url, String extension) {
        this.fileId = fileId;
        this.url = url;
        // All spaces are removed from the URL. The result is both the request target and the input
        // to the file-name hash.
        this.url = this.url.replace(" ", "");
        this.url.trim();
        this.extension = extension;

    }

    public static void cancelAll() {
        cancelled = true;
    }

    public void start2(DownloadCallback listener) {
        retryCount = 1;
        FileDownloader.cancelled = false;
        this.listener = listener;
        // A .nomedia file makes media scanners skip the folder. If it cannot be created, that is
        // ignored.
        tempDir = new File(Environment.getExternalStorageDirectory(), "TempDownLoad/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File nomedia = new File(tempDir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException ignored) {
            }
        }
        // The whole download, with its retries and every callback, runs on this new thread, not on
        // the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    lastProgress = 0;
                    download();
                }
            }
        }).start();
    }


    private void download() {

        retryCount++;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(this.url);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-type", "application/x-java-serialized-object");
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charsert", "UTF-8");
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.connect();
            int responsecode;
            // Any status other than 200 becomes an exception, so it goes to the catch block and is
            // retried like a network error.
            if ((responsecode = httpURLConnection.getResponseCode()) != 200) {
                if (httpURLConnection != null) {
                    throw new Exception("responscode.." + responsecode + "..->" + this.url);
                }
                return;
            }

            // The name is the URL hash plus the extension: extension mp4 gives "<hash>_.mp4", and
            // the bytes first go to "<hash>_.mp4.io".
            String filename = String.format("%s_.%s", HashUtil.hash(this.url), extension);

            String absolutePath = new File(tempDir.getAbsolutePath(), filename).toString();

            // 在开始下载时，生成 .io 文件作为缓存传递。
            File output = new File(absolutePath + ".io");

            if (output.exists()) {
                try {
                    output.delete();
                    output.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            outputStream = new FileOutputStream(output);

            byte buf[] = new byte[1024 * 4];

            int oldlength = -1;
            int curPrecent = 0;
            long currTotalLen = 0;

            long startTime = 0;
            long numread;

            final long totalLength = httpURLConnection.getContentLength();
            inputStream = httpURLConnection.getInputStream();
            while ((numread = inputStream.read(buf)) != -1) {

                // Checked after each read, so a cancel throws away the chunk just read and leaves
                // the loop.
                if (cancelled) {
                    break;
                }

                currTotalLen += numread;

                outputStream.write(buf, 0, (int) numread);

                // Only percents whose remainder by 9 is 7 or 8 are reported, each value once, at
                // least 1100 ms apart and never below the last one sent. startTime starts at 0, so
                // 7 is sent at once, and an 8 that follows within 1100 ms is skipped. 100 is never
                // sent here; completion arrives through onSuccess.
                curPrecent = (int) (currTotalLen * 100 / totalLength);

                if (curPrecent % 9 > 6 && oldlength != curPrecent) {
                    if (System.currentTimeMillis() - startTime > 1100) {
                        if (curPrecent >= lastProgress) {
                            lastProgress = curPrecent;
                            listener.onProgress(fileId, lastProgress);
                        }
                        startTime = System.currentTimeMillis();
                    }
                    oldlength = curPrecent;
                }
            }
            outputStream.flush();

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            // A cancelled download is not retried. The flag stays set for the other downloads, the
            // partial file is removed and onFailed is sent.
            if (cancelled) {
                listener.onFailed(fileId);
                output.delete();
                return;
            }

            // The old final file is deleted so the rename can take its name. A failed rename
            // counts as a failed attempt and downloads again.
            File temp = new File(absolutePath);
            if (temp.exists()) {
                temp.delete();
            }
            if (output.renameTo(temp)) {
                listener.onSuccess(fileId, temp.getAbsolutePath());
            } else {
                Log.d("renameto", output.getAbsolutePath() + "...." + temp.getAbsolutePath());
                retry(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            retry(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * While attempts remain, waits 2 seconds and calls download again on the same thread;
     * otherwise sends onFailed once. The exception is used only in the log line.
     */
    private void retry(Exception e) {
        if (retryCount <= maxRetries) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            Log.d("com.rd.downfile.utils", "onRepeatdo" + (e != null ? e.getMessage() : ".null") + "......mrepeat..." + retryCount);
            download();
        } else {
            listener.onFailed(fileId);
        }
    }
}
