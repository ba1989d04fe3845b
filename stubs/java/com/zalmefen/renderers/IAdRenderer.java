// Stand-in for the ad SDK's renderer interface, written from its implementers (AdRenderer and its subclasses).
package com.zalmefen.renderers;

import com.zalmefen.ad.interfaces.IAdContants;

public interface IAdRenderer {
	void load();

	void start();

	void hide(IAdContants.MessageSender sender);

	void show(IAdContants.MessageSender sender);

	void resize(int width, int height);

	void close();
}
