// Stand-in for the ad SDK's ad data interface: what the renderers read of one ad.
package com.zalmefen.ad.interfaces;

public interface IAdDataVO {
	String getHTML5AdAssetURL();

	String getHTML5AdContent();

	double getVideoAdDuration();
}
