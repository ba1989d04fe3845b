// Stand-in for the ad SDK's ad view listener: told what happens to an ad view.
package com.jallatix.android;

public interface JallaTixAdEventListener {
	void onShow(JallaTixAdBaseView adView);

	void onHide(JallaTixAdBaseView adView);

	void onError(JallaTixAdBaseView adView);

	void onClose(JallaTixAdBaseView adView);

	void onClick(JallaTixAdBaseView adView);

	void onPopupWindow(JallaTixAdBaseView adView);

	void onHideWindow(JallaTixAdBaseView adView);
}
