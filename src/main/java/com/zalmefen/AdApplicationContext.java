/*
 * Collects what one HTML5 ad needs (host activity, container layout, ad data, SDK resource,
 * timeout and app profile) and on load builds a CloseableMraidAdRenderer over them. The renderer
 * reports back through an inner handler that re-dispatches each callback as an event on this
 * dispatcher. Listeners registered here therefore see ad_prepared, ad_stop, ad_error and
 * ad_view_mode_change. Playhead, duration, show and hide are forwarded to the renderer and ignored
 * until load has created it. onRestart and onResume together replay queued JavaScript into the
 * renderer's web view.
 */
package com.zalmefen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdContants;
import com.zalmefen.ad.interfaces.IAdDataVO;
import com.zalmefen.ad.interfaces.IAdManager;
import com.zalmefen.events.IXYDEventDispatcher;
import com.zalmefen.events.XYDEvent;
import com.zalmefen.events.XYDEventDispatcher;
import com.zalmefen.renderers.mraid.CloseableMraidAdRenderer;
import com.zalmefen.view.MraidView;
import com.zalmefen.vo.AdDataVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdApplicationContext extends XYDEventDispatcher
  implements IAdApplicationContext, IXYDEventDispatcher
{
  /**
   * Static, so one queue is shared by every instance; onResume consumes it after a restart.
   */
  public static ArrayList<String> jsQueue;
  protected IAdDataVO dataVO;
  private Activity hostActivity;
  private RelativeLayout mMraidAdDisplay;
  private XAdSDKResource mXAdSDKResource;
  private Map<String, Object> mAppProfile = new HashMap<String, Object>();
  private IAdManager mAdManager;
  /**
   * Defaults to 5; setTimeout and getTimeout only store and read it.
   */
  private int mTimeout = 5;
  private String userAgent;
  public CloseableMraidAdRenderer mMraidViewRenderer = null;

  private Boolean isRestart =false;

  CloseableMraidAdRenderer.EventHandler mWMraidAdRendererEventHandler = new CloseableMraidAdRenderer.EventHandler()
  {
    @Override
    public void onClose()
    {
      AdApplicationContext.this.dispatchEvent(new XYDEvent("ad_stop"));
    }

    @Override
    public void onViewModeChange(IAdContants.ViewMode oldViewMode, IAdContants.ViewMode newViewMode) {
      XYDEvent event = new XYDEvent("ad_view_mode_change");
      // Both view modes are sent as their getValue results under these keys.
      event.data.put("oldViewMode", oldViewMode.getValue());
      event.data.put("newViewMode", newViewMode.getValue());
      AdApplicationContext.this.dispatchEvent(event);
    }

    @Override
    public void onReady()
    {
      XYDEvent event = new XYDEvent("ad_prepared");
      AdApplicationContext.this.dispatchEvent(event);
    }

    @Override
    public void onError() {
      XYDEvent event = new XYDEvent("ad_error");
      AdApplicationContext.this.dispatchEvent(event);
    }
  };

  public AdApplicationContext(IAdManager adTemplateManager)
  {
    this.mAdManager = adTemplateManager;
  }

  public void play()
  {
  }

  @Override
  public void load()
    throws Exception
  {
    // Checked in order and only the first missing item is reported, so a caller supplying items
    // one at a time may see several exceptions in turn.
    if (this.mMraidAdDisplay == null) {
      throw new Exception("please set html5 ad container via setWMHTML5AdViewContainer");
    }
    if (this.hostActivity == null) {
      throw new Exception("please set the current Activity via setActivity");
    }
    if (this.dataVO == null) {
      throw new Exception("please set the current ad-data via setAdData");
    }
    // The prepared, stop and error listeners must be registered before load, because the handler
    // above dispatches those events.
    if (!hasEventListener("ad_prepared")) {
      throw new Exception("please add listener for AD_PREPARED");
    }
    if (!hasEventListener("ad_stop")) {
      throw new Exception("please add listener for AD_STOPED");
    }
    if (!hasEventListener("ad_error")) {
      throw new Exception("please add listener for AD_ERROR");
    }
    if (this.mXAdSDKResource == null)
      throw new Exception("please invoke setXAdSDKResource correctly");
    // Each successful load creates a new renderer and replaces the reference to any earlier one.
    this.mMraidViewRenderer = new CloseableMraidAdRenderer(this.hostActivity, this.mMraidAdDisplay, this.dataVO, this, this.mWMraidAdRendererEventHandler);
    this.mMraidViewRenderer.load();
  }

  @Override
  public void setTimeout(int seconds)
  {
    this.mTimeout = seconds;
  }

  @Override
  public int getTimeout()
  {
    return this.mTimeout;
  }

  @Override
  public void setAppProfile(Map<String, Object> profile)
  {
    this.mAppProfile = profile;
  }

  @Override
  public Map<String, Object> getAppProfile()
  {
    return this.mAppProfile;
  }

  @Override
  public void setVideoAdPlayheadTime(double nowTime)
  {
    if (this.mMraidViewRenderer != null)
      this.mMraidViewRenderer.setVideoAdPlayheadTime(nowTime);
  }

  @Override
  public void setVideoAdDuration(double duration)
  {
    if (this.mMraidViewRenderer != null)
      this.mMraidViewRenderer.setVideoAdDuration(duration);
  }

  @Override
  public void setAdData(JSONObject ad_data)
  {
    this.dataVO = new AdDataVO(ad_data);
  }

  @Override
  public IAdDataVO getAdData()
  {
    return this.dataVO;
  }

  @Override
  public void setWMHtml5AdViewContainer(RelativeLayout htmlAdDisplay)
  {
    this.mMraidAdDisplay = htmlAdDisplay;
  }

  @Override
  public RelativeLayout getWMHtml5AdViewContainer()
  {
    return this.mMraidAdDisplay;
  }

  @Override
  public Activity getActivity() {
    return this.hostActivity;
  }

  @Override
  public void setActivity(Activity activity)
  {
    if (activity != null) {
      this.hostActivity = activity;
      // Kept as "unknown" when the package lookup fails.
      String verCode = "unknown";
      try {
        verCode = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
      }
      catch (PackageManager.NameNotFoundException e)
      {
      }
      // Appends ";package/versionCode" to userAgent on each call with a non-null activity.
      this.userAgent += ";" + activity.getPackageName() + "/" + verCode;
    }
  }

  @Override
  public Location getLocation() {
    return this.mAdManager.getLocation();
  }

  @Override
  public MraidView getWebView() {
    // Dereferences the renderer, so it is only usable after load.
    return this.mMraidViewRenderer.getWebView();
  }

  @Override
  public String getVerion()
  {
    return "YouDoAdSDK Runtime --- 2014-06-09 21:01:19 -- 307 -- master -- 6f257b767b767e3e2a3f4ca0caff9852067a940f";
  }

  @Override
  public IAdManager getAdManager()
  {
    return this.mAdManager;
  }

  @Override
  public void dispose()
  {
    super.dispose();
    // The web view is disposed only if load has created a renderer.
    if (this.mMraidViewRenderer != null)
      getWebView().dispose();
  }

  @Override
  public void onResume()
  {
    // Replays only when onRestart ran since the last resume and both the queue and the web view
    // exist.
    if ((jsQueue != null) && (getWebView() != null) && (isRestart.booleanValue())) {
      ArrayList<String> jsQueue = AdApplicationContext.jsQueue;
      // The static field is cleared before injecting, so scripts come from this snapshot and each
      // is injected once.
      AdApplicationContext.jsQueue = null;
      for (int n =0;n<jsQueue.size();n++)
      {
        getWebView().injectJavaScript(jsQueue.get(n));
      }
      jsQueue.clear();
    }
    isRestart.booleanValue();

    // Reset after every resume, so a resume without a preceding restart replays nothing.
    isRestart =false;
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onRestart() {
  isRestart =true;
  }

  @Override
  public void hide()
  {
    if (this.mMraidViewRenderer != null)
      this.mMraidViewRenderer.hide(IAdContants.MessageSender.APP);
  }

  @Override
  public void show()
  {
    if (this.mMraidViewRenderer != null)
      this.mMraidViewRenderer.show(IAdContants.MessageSender.APP);
  }

  @Override
  public void setXAdSDKResource(XAdSDKResource r)
  {
    this.mXAdSDKResource = r;
  }

  @Override
  public XAdSDKResource getXAdSDKResource()
  {
    return this.mXAdSDKResource;
  }
}
