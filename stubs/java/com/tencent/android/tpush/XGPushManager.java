// Stand-in for the push SDK's XGPushManager: registration always succeeds with a token made here; a test hands it
// messages (deliverTextMessage, deliverNotification, clickNotification), which go to the push receivers that the
// app's manifest declares (subclasses of XGPushBaseReceiver), through their callbacks. No real push service.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class XGPushManager {

    private static XGPushClickedResult pendingClick;

    private XGPushManager() {
    }

    public static void registerPush(Context context) {
        XGPushRegisterResult result = new XGPushRegisterResult(XGPushConfig.obtainToken());
        for (XGPushBaseReceiver r : receivers(context)) {
            r.onRegisterResult(context, 0, result);
        }
    }

    public static void setTag(Context context, String tagName) {
        for (XGPushBaseReceiver r : receivers(context)) {
            r.onSetTagResult(context, 0, tagName);
        }
    }

    /** The notification tap that opened the app (see clickNotification), given once; otherwise null. */
    public static synchronized XGPushClickedResult onActivityStarted(Activity activity) {
        XGPushClickedResult click = pendingClick;
        pendingClick = null;
        return click;
    }

    /** A text (silent) message arrives: onTextMessage. */
    public static void deliverTextMessage(Context context, String title, String content, String customContent) {
        XGPushTextMessage message = new XGPushTextMessage(title, content, customContent);
        for (XGPushBaseReceiver r : receivers(context)) {
            r.onTextMessage(context, message);
        }
    }

    /** A notification arrives and is shown: onNotifactionShowedResult. */
    public static void deliverNotification(Context context, String title, String content, String customContent) {
        XGPushShowedResult message = new XGPushShowedResult(title, content, customContent);
        for (XGPushBaseReceiver r : receivers(context)) {
            r.onNotifactionShowedResult(context, message);
        }
    }

    /**
     * The user taps a notification: onNotifactionClickedResult, and the next onActivityStarted answers with the tap
     * (the activity that the tap opens is for the caller to start).
     */
    public static void clickNotification(Context context, String title, String content, String customContent) {
        XGPushClickedResult click = new XGPushClickedResult(title, content, customContent);
        synchronized (XGPushManager.class) {
            pendingClick = click;
        }
        for (XGPushBaseReceiver r : receivers(context)) {
            r.onNotifactionClickedResult(context, click);
        }
    }

    /** New instances of the manifest's receivers that extend XGPushBaseReceiver, as the system makes per broadcast. */
    private static List<XGPushBaseReceiver> receivers(Context context) {
        List<XGPushBaseReceiver> found = new ArrayList<XGPushBaseReceiver>();
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return found;
        }
        if (info.receivers == null) {
            return found;
        }
        for (ActivityInfo receiver : info.receivers) {
            try {
                Class<?> type = Class.forName(receiver.name, true, context.getClassLoader());
                if (XGPushBaseReceiver.class.isAssignableFrom(type)) {
                    found.add((XGPushBaseReceiver) type.newInstance());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return found;
    }
}
