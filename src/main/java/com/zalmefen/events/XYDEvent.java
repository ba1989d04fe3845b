/*
 * Carries an event type plus an integer code and a payload map, and every constructor first sets
 * the map to an empty HashMap.
 */
package com.zalmefen.events;

import java.util.HashMap;
import java.util.Map;

public class XYDEvent implements IXYDEvent {
	public String type;
	public Map<String, Object> data;
	
	public int code; // hold message code;
	
	public XYDEvent(String type) {
		this.type = type;
		data = new HashMap<String, Object>();
	}
	
	public XYDEvent(String type, int code) {
		this(type);
		
		this.code = code;
	}
	
	public XYDEvent(String type, String message) {
		this(type);
		
		data.put("message", message);
	}

	public XYDEvent(String type, Map<String, Object> data) {
		this(type);
		
		// Replaces the fresh map with the caller's map, so the event and the caller share the same
		// map object.
		this.data = data;
	}
	
	@Override
	public String getType() {
		return type;
	}

	@Override
	public Map<String, Object> getData() {
		return data;
	}
}
