// Stand-in for the LeCloud skin's retry listener: told when the user taps the retry button of the error notice.
package com.lecloud.skin.widget;

public interface FlashListener {
	void onFlash();
}
