// Stand-in for the ad SDK's application context interface, written from its one implementer (AdApplicationContext)
// and the renderers that call it.
package com.zalmefen.ad.interfaces;

import android.app.Activity;
import android.location.Location;
import android.widget.RelativeLayout;

import com.zalmefen.XAdSDKResource;
import com.zalmefen.view.MraidView;

import java.util.Map;

import org.json.JSONObject;

public interface IAdApplicationContext {
	void load() throws Exception;

	void setTimeout(int seconds);

	int getTimeout();

	void setAppProfile(Map<String, Object> profile);

	Map<String, Object> getAppProfile();

	void setVideoAdPlayheadTime(double nowTime);

	void setVideoAdDuration(double duration);

	void setAdData(JSONObject adData);

	IAdDataVO getAdData();

	void setWMHtml5AdViewContainer(RelativeLayout htmlAdDisplay);

	RelativeLayout getWMHtml5AdViewContainer();

	Activity getActivity();

	void setActivity(Activity activity);

	Location getLocation();

	MraidView getWebView();

	String getVerion();

	IAdManager getAdManager();

	void dispose();

	void onResume();

	void onStart();

	void onRestart();

	void hide();

	void show();

	void setXAdSDKResource(XAdSDKResource resource);

	XAdSDKResource getXAdSDKResource();
}
