// Stand-in for the SMS-code SDK: getVerificationCode makes a code and keeps it (getSentCode) instead of texting it;
// submitVerificationCode checks the given code against the kept one. Results go to the registered EventHandlers.
package cn.smssdk;

import android.content.Context;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final HashMap<String, String> codes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    private SMSSDK() {
    }

    /**
     * The key and secret are ignored, and no service is contacted; the SMS SDK needs them to reach
     * its server.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (SMSSDK.class) {
            codes.put(country + "-" + phone, code);
        }
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /** The code last "sent" to this number (country code as given to getVerificationCode), or null. */
    public static synchronized String getSentCode(String country, String phone) {
        return codes.get(country + "-" + phone);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String key = country + "-" + phone;
        String kept;
        synchronized (SMSSDK.class) {
            kept = codes.get(key);
            if (kept != null && kept.equals(code)) {
                codes.remove(key);
            }
        }
        if (kept == null) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("no code was sent to " + phone));
        } else if (!kept.equals(code)) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        } else {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        }
    }

    /**
     * Handlers run on the caller's thread before the request returns; the SMS SDK calls afterEvent
     * from a worker thread.
     */
    private static void report(int event, int result, Object data) {
        List<EventHandler> copy;
        synchronized (SMSSDK.class) {
            copy = new ArrayList<EventHandler>(handlers);
        }
        for (EventHandler h : copy) {
            h.afterEvent(event, result, data);
        }
    }
}
