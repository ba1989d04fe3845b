/*
 * Holds the ShareListener interface, which reports a share's start, integer progress, failure
 * message and success.
 */
package com.rd.dialog;

public final class ShareCallbacks {

    public static interface ShareListener {

        public void onStart();

        public void onProgress(int progress);

        public void onFailure(String message);

        public void onSuccess();
    }
}
