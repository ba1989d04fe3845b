// Stand-in for the push SDK's XGPushConfig: holds the device token that the XGPushManager stand-in's registration
// gave ("" before it).
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushConfig {

    private static String token = "";
    private static boolean debug;

    private XGPushConfig() {
    }

    public static synchronized void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static synchronized String getToken(Context context) {
        return token;
    }

    static synchronized String obtainToken() {
        if (token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
