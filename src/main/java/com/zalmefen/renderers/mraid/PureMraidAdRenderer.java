/*
 * Renders an HTML5 ad in an MraidView sized from the container's layout params. The ad is loaded
 * from a URL when the asset URL uses the http, https or file scheme, and from inline content
 * otherwise. The default listener returns false from every callback. resize, close, hide and show
 * are passed straight to the view, so they need load to have run first.
 */
package com.zalmefen.renderers.mraid;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdContants;
import com.zalmefen.ad.interfaces.IAdDataVO;
import com.zalmefen.renderers.AdRenderer;
import com.zalmefen.renderers.IAdRenderer;
import com.zalmefen.utils.URIUtil;
import com.zalmefen.view.MraidView;

public class PureMraidAdRenderer extends AdRenderer implements IAdRenderer
{
	private static final String CLASS_TAG = "PureMraidAdRenderer";
	
	protected MraidView mMraidView;
	
	/**
	 * Subclasses can replace this field before load runs, because load reads it only when it sets
	 * up the view.
	 */
	protected MraidView.MraidViewListener listener = new MraidView.MraidViewListener()
	{
		@Override
		public void handleRequest(String url)
		{
		}

		@Override
		public boolean onEventFired()
		{
			return false;
		}

		@Override
		public boolean onExpand()
		{
			return false;
		}

		@Override
		public boolean onExpandClose()
		{
			return false;
		}

		@Override
		public boolean onReady()
		{
			return false;
		}

		@Override
		public boolean onResize()
		{
			return false;
		}

		@Override
		public boolean onResizeCloseAfter()
		{
			return false;
		}

		@Override
		public boolean onResizeCloseBefore()
		{
			return false;
		}

		@Override
		public boolean onError() {
			return false;
		}
		
	};
	
	public PureMraidAdRenderer(Activity activity, RelativeLayout adUnitContainer,
			IAdDataVO adDataVO, IAdApplicationContext adApplicationContext) 
	{
		super(activity, adUnitContainer, adDataVO, adApplicationContext);
	}
	
  @Override
  public void load()
  {
  	super.load();
  	
  	// Width and height come from the container's own layout params, so they may be the
  	// MATCH_PARENT or WRAP_CONTENT constants rather than pixel sizes.
  	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mAdUnitContainer.getLayoutParams().width, 
  			mAdUnitContainer.getLayoutParams().height);
  	
  	mMraidView = new MraidView(mActivity, mAdApplicationContext);
  	mMraidView.setListener(listener);
    mMraidView.setLayoutParams(lp);
    mMraidView.setMaxSize(lp.width, lp.height);

    final String url = mAdDataVO.getHTML5AdAssetURL();
    
    if(URIUtil.isHttpProtocol(url) || URIUtil.isHttpsProtocol(url) || URIUtil.isFileProtocol(url))
    {
    	// The URL is loaded on a new thread, and the view is added to the container below without
    	// waiting for that thread.
    	new Thread(new Runnable() 
    	{
				@Override
				public void run() 
				{
					mMraidView.loadUrl(url);
				}
			}
    			).start();
    }
    else
    {
    	mMraidView.loadContent(mAdDataVO.getHTML5AdContent());
    }
    
    mAdUnitContainer.addView(mMraidView);
  }

  @Override
  public void start()
  {
  	super.start();
  }
  
  @Override
  public void resize(int width, int height)
  {
  	super.resize(width, height);
  	
  	mMraidView.resize(width, height);
  }

  @Override
  public void close()
  {
  	super.close();

  	mMraidView.close();
  }

  @Override
	public void hide(IAdContants.MessageSender from) 
  {
  	super.hide(from);
  	
  	mMraidView.hide(from);
  }

	@Override
	public void show(IAdContants.MessageSender from) 
	{
  	super.show(from);
  	
  	mMraidView.show(from);
  }
	
	/**
	 * Returns null until load has run.
	 */
	public MraidView getWebView()
	{
		return mMraidView;
	}
}
