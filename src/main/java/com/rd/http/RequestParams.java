/*
 * Collects form fields as name-value pairs in the order they are set, and DeviceInfo reads them
 * through getParamsList to build the url-encoded body.
 */
package com.rd.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form fields of one request, kept in the order they were set. A null name or value is skipped,
 * so a field that was never filled in is not sent at all.
 */
public class RequestParams {
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	/**
	 * Sets the field, replacing any value it had.
	 */
	public void put(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		// Removes every earlier value of the key, so after add("a","1"), add("a","2") and
		// put("a","3") only a=3 remains, now at the end of the list.
		Iterator<NameValuePair> it = params.iterator();
		while (it.hasNext()) {
			if (key.equals(it.next().getName())) {
				it.remove();
			}
		}
		params.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Appends one more value for the field, keeping the values it already had.
	 */
	public void add(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		params.add(new BasicNameValuePair(key, value));
	}

	final List<NameValuePair> getParamsList() {
		// A copy, so an entity already built does not change when fields are set later.
		return new ArrayList<NameValuePair>(params);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Names and values are appended without URL encoding, for example a=1&b=x y.
			sb.append(p.getName()).append('=').append(p.getValue());
		}
		return sb.toString();
	}
}
