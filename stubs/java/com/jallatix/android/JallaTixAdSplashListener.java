// Stand-in for the ad SDK's splash listener: told when the splash ad shows, fails or closes.
package com.jallatix.android;

public interface JallaTixAdSplashListener {
	void onJallaTixSplashShow();

	void onJallaTixSplashError();

	void onJallaTixSplashClose();
}
