// Stand-in for the scrambled Gson copy: hands on to Gson (com.google.gson.Gson is final, so it wraps one).
package com.aux.aux;

import java.lang.reflect.Type;

import com.google.gson.Gson;

public class com1 {
	private final Gson gson = new Gson();

	/** fromJson(String, Class) */
	public <T> T a(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	/** fromJson(String, Type) */
	public <T> T a(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
