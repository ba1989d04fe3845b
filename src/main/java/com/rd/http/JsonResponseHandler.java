/*
 * Parses the body before delivery, so bad JSON becomes a failure report rather than a success.
 * sendSuccessMessage parses on the worker thread, then hands the parsed value through deliver to
 * handleSuccessJsonMessage, which passes only a JSONObject on to onSuccess; a parse error goes to
 * sendFailureMessage with the raw text.
 */
package com.rd.http;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An {@link AuthCallback} that reads the body as JSON. The body is parsed on the worker thread;
 * an object goes to onSuccess(int, JSONObject). A body that does not parse, or that is not a
 * JSON object, is reported through handleFailureMessage with the body text.
 */
public class JsonResponseHandler extends AuthCallback {

	public JsonResponseHandler() {
		super();
	}

	public JsonResponseHandler(Looper looper) {
		super(looper);
	}

	/**
	 * Does nothing unless overridden; subclasses override it to receive the parsed object.
	 */
	public void onSuccess(int statusCode, JSONObject response) {
	}

	@Override
	protected void sendSuccessMessage(final int statusCode, final String content) {
		Object parsed;
		try {
			parsed = parseResponse(content);
		} catch (final JSONException e) {
			// Reports failure instead of success, with the unparsed body, for example for a body
			// of "{bad".
			sendFailureMessage(e, content);
			return;
		}
		final Object response = parsed;
		deliver(new Runnable() {
			@Override
			public void run() {
				handleSuccessJsonMessage(statusCode, response);
			}
		});
	}

	protected void handleSuccessJsonMessage(int statusCode, Object response) {
		if (response instanceof JSONObject) {
			onSuccess(statusCode, (JSONObject) response);
		} else {
			// A JSONArray, plain text or an empty body ends here, for example a body of "ok" fails
			// with "Unexpected type java.lang.String" and an empty body with "Unexpected type
			// null" and no text.
			String type = response == null ? "null" : response.getClass().getName();
			handleFailureMessage(new JSONException("Unexpected type " + type),
					response == null ? null : response.toString());
		}
	}

	/**
	 * Returns a JSONObject or JSONArray for a body that starts with a brace or bracket (after
	 * trimming), else the body text itself; null for an empty body.
	 */
	protected Object parseResponse(String response) throws JSONException {
		if (response == null) {
			return null;
		}
		String text = response.trim();
		if (text.length() == 0) {
			return null;
		}
		// Only a leading brace or bracket triggers parsing; nextValue reads one value from the
		// start of the text.
		if (text.startsWith("{") || text.startsWith("[")) {
			return new JSONTokener(text).nextValue();
		}
		return text;
	}
}
