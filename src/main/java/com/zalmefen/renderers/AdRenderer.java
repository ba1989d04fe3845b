/*
 * Base renderer that keeps the activity, the container layout the ad is drawn into, the ad data
 * and the application context in protected fields; all of its lifecycle methods have empty bodies.
 */
package com.zalmefen.renderers;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdContants;
import com.zalmefen.ad.interfaces.IAdDataVO;

public class AdRenderer implements IAdRenderer {
	protected Activity mActivity;
	protected RelativeLayout mAdUnitContainer;
	protected IAdDataVO mAdDataVO;
	
	protected IAdApplicationContext mAdApplicationContext;
	
	public AdRenderer(Activity activity, RelativeLayout adUnitContainer, 
			IAdDataVO adDataVO, IAdApplicationContext adApplicationContext) {
		mActivity = activity;
		mAdUnitContainer = adUnitContainer;
		mAdDataVO = adDataVO;
		mAdApplicationContext = adApplicationContext;
	}
	
	/**
	 * Empty here, but subclasses such as PureMraidAdRenderer call super.load() before adding their
	 * own views.
	 */
	@Override
  public void load() {
  }

  @Override
  public void start() {
  }
  
  @Override
	public void hide(IAdContants.MessageSender sender) 
  {
  }

	@Override
	public void show(IAdContants.MessageSender sender) 
	{
  }
	
  @Override
  public void resize(int width, int height)
  {    
  }
  

  @Override
  public void close()
  {    
  }
}
