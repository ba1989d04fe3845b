// Stand-in for the ad SDK's resource set: the drawable ids the app gives for the ad's close and mini buttons.
package com.zalmefen;

public class XAdSDKResource {
	public int ad_close;
	public int ad_mini;
}
