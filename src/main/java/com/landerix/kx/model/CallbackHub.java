/*
 * Lazily created shared instance that holds one HubListener reference and a Handler bound to the
 * main looper.
 */
package com.landerix.kx.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class CallbackHub {
    private static CallbackHub instance;

    public static CallbackHub getInstance() {
        if (instance == null) {
            instance = new CallbackHub();
        }
        return instance;
    }

    private HubListener listener;

    /**
     * The callback returns false for every message, so each message still reaches the Handler's
     * own handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            return false;
        }
    });
 
    public final void setListener(HubListener listener) {
        this.listener = listener;
    }

    public static interface HubListener {

    }

    public CallbackHub() {
    }

    String lastTag=null;
}
