/*
 * A JsonResponseHandler on the main Looper that strips text before the first bracket.
 */
package com.rd.net2;

import android.os.Looper;

import com.rd.http.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONTokener;

public class TrimmedJsonResponseHandler extends JsonResponseHandler {
    public TrimmedJsonResponseHandler() {
        super(Looper.getMainLooper());
    }

    // Skips any text before the JSON payload; non-JSON responses are returned as plain text
    @Override
    protected Object parseResponse(String response) throws JSONException {
        Object result = null;
        String json = SafeJsonObject.extractJson(response.trim());
        // With no bracket present, json is "" and the trimmed original is returned; for example, "
        // ok " gives "ok".
        Object text = json.isEmpty() ? response.trim() : json;
        if (json.startsWith("{") || json.startsWith("[")) {
            // This yields a JSONObject or JSONArray, and malformed JSON throws JSONException.
            result = new JSONTokener(json).nextValue();
        }
        return result != null ? result : text;
    }
}
