/*
 * Keeps a map from event type to an ordered list of listeners, and dispatchEvent calls each
 * listener registered for the event's type in the order they were added. A type whose list becomes
 * empty is removed from the map, and dispose clears the map and then sets it to null.
 */
package com.zalmefen.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * AS3 Like event dispatcher.
 */
public class XYDEventDispatcher implements IXYDEventDispatcher {
	protected Map<String, ArrayList<IXYDEventListener>> evtlisteners;
	
	public XYDEventDispatcher() {
		// Creates the empty map that the other methods read and write.
		removeAllListeners();
	}

	@Override
	public void addEventListener(String type, IXYDEventListener callback) {
		if (type == null || callback == null) return;
		
		// Removing first means a callback is registered at most once per type, and adding it again
		// moves it to the end of the call order.
		removeEventListener(type, callback);
		
		ArrayList<IXYDEventListener> listeners = evtlisteners.get(type);
		if (listeners == null) {
			listeners = new ArrayList<IXYDEventListener>();
			evtlisteners.put(type, listeners);
		}
		
		listeners.add(callback);
	}

	@Override
	public boolean hasEventListener(String type) {
		ArrayList<IXYDEventListener> listeners = evtlisteners.get(type);
		
		return (listeners != null && !listeners.isEmpty());
	}

	@Override
	public void removeEventListener(String type, IXYDEventListener callback) {
		if (type == null || callback == null) return;
		
		ArrayList<IXYDEventListener> listeners = evtlisteners.get(type);
		
		if (listeners != null) {
			listeners.remove(callback);
			
			if (listeners.isEmpty()) {
				evtlisteners.remove(type);
			}
		}
	}

	@Override
	public void removeEventListeners(String type) {
		evtlisteners.remove(type);
	}

	@Override
	public void removeAllListeners() {
		evtlisteners = new HashMap<String, ArrayList<IXYDEventListener>>();
	}

	@Override
	public void dispatchEvent(IXYDEvent evt) {
		if (evt == null) return;
		
		ArrayList<IXYDEventListener> listeners = evtlisteners.get(evt.getType());
		
		if (listeners != null) {
			// Calls listeners from a copy, so a listener that adds or removes listeners during run
			// does not disturb the current dispatch.
			IXYDEventListener[] ls = new IXYDEventListener[listeners.size()];
			listeners.toArray(ls);
			
			for (IXYDEventListener listener : ls) {
				listener.run(evt);
			}
		}
	}
	
	@Override
	public void dispose() {
		removeAllListeners();
		evtlisteners = null;
	}
}
