// Stand-in for the ad SDK's product-placement listener: told what happens to a product-placement ad.
package com.jallatix.android;

public interface JallaTixAdProductPlacementListener {
	void onJallaTixProductPlacementShow(JallaTixAdProductPlacement adView);

	void onJallaTixProductPlacementHide(JallaTixAdProductPlacement adView);

	void onJallaTixProductPlacementError(JallaTixAdProductPlacement adView);

	void onJallaTixProductPlacementClose(JallaTixAdProductPlacement adView);

	void onJallaTixProductPlacementClick(JallaTixAdProductPlacement adView);

	void onJallaTixProductPlacementPopupWindow(JallaTixAdProductPlacement adView);

	void onJallaTixProductPlacementHideWindow(JallaTixAdProductPlacement adView);
}
