// Stand-in for the ad SDK's event listener interface: run with each event dispatched to it.
package com.zalmefen.events;

public interface IXYDEventListener {
	void run(IXYDEvent event);
}
