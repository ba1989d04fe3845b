// Stand-in for the ad SDK's event interface, written from its implementer (XYDEvent) and the dispatcher.
package com.zalmefen.events;

import java.util.Map;

public interface IXYDEvent {
	String getType();

	Map<String, Object> getData();
}
