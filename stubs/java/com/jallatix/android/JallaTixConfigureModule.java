// Stand-in for the ad SDK's configuration module: no configuration is ever downloaded, so every entry is absent.
package com.jallatix.android;

public final class JallaTixConfigureModule {
	private static final JallaTixConfigureModule INSTANCE = new JallaTixConfigureModule();

	private JallaTixConfigureModule() {
	}

	public static JallaTixConfigureModule getInstance() {
		return INSTANCE;
	}

	public Object getConfigureData(String name) {
		return null;
	}
}
