// Stand-in for the ad SDK's event dispatcher interface, written from its implementer (XYDEventDispatcher).
package com.zalmefen.events;

public interface IXYDEventDispatcher {
	void addEventListener(String type, IXYDEventListener callback);

	boolean hasEventListener(String type);

	void removeEventListener(String type, IXYDEventListener callback);

	void removeEventListeners(String type);

	void removeAllListeners();

	void dispatchEvent(IXYDEvent evt);

	void dispose();
}
