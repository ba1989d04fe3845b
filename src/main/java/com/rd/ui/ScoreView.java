/*
 * A horizontal layout that inflates a score progress bar and a VIP image. The constructor picks
 * one of two score sources. With a load listener, a proxy is registered with the MyScoreItems
 * singleton and forwards each event to that listener. Without one, a ScoreInfoCallback is built
 * around the view's own scoreListener. On either path, a score posts a ProgressUpdater to the bar
 * after 300 ms, and a VIP image URL hands a VipImageLoader to TaskExecutor. Those helpers write
 * the package-private progressBar, vipImageView and vipBitmap fields directly.
 */
package com.rd.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rd.dialog.TaskExecutor;
import com.rd.model.MyScoreItems;
import com.rd.model.ScoreInfo;
import com.rd.model.ScoreInfoCallback;
import com.rd.model.ScoreItemInfoLoadListener;
import com.landerix.lib.R;

public final class ScoreView extends LinearLayout {
    ProgressBar progressBar;
    ImageView vipImageView;
    Bitmap vipBitmap;
    /**
     * Used only when no load listener is given. Errors are ignored, so the bar keeps its last
     * value.
     */
    ScoreInfoCallback.onlyScoreListener scoreListener = new ScoreInfoCallback.onlyScoreListener() {

	@Override
	public final void getScore(final int progress, final int max) {
	    // The callback's argument order (progress, max) is swapped to match the ProgressUpdater
	    // constructor (view, max, progress).
	    progressBar.postDelayed(new ProgressUpdater(ScoreView.this, max, progress), 300); // delay 0.3'
	}

	@Override
	public final void getVipimg(final String url) {
	    TaskExecutor.execute(new VipImageLoader(ScoreView.this, url));
	}

	@Override
	public final void onError(final String message) {
	}
    };
    private ScoreItemInfoLoadListener loadListener;

    public ScoreView(final Context context, final ScoreItemInfoLoadListener loadListener) {
	super(context);
	final View view = LayoutInflater.from(context).inflate(R.layout.pg_score_view, null);
	view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
		LayoutParams.WRAP_CONTENT));
	vipImageView = (ImageView) view.findViewById(R.id.image_vip);
	progressBar = (ProgressBar) view.findViewById(R.id.progress);
	// The bar starts empty until the first score arrives.
	progressBar.setProgress(0);

	this.loadListener = loadListener;
	// Only one of the two score sources is set up per view, depending on whether a load listener
	// was passed.
	if ( null != loadListener ) {
	    ScoreListenerProxy proxy = new ScoreListenerProxy();
	    proxy.setDelegate ( loadListener );
	    MyScoreItems.getInstance().initlize( proxy );
	} else {
	    new ScoreInfoCallback(scoreListener);
	}
	
	addView(view);
    }
    
    /**
     * Forwards each event to the delegate when it is not null. getScore also updates this view's
     * bar, and getVipimg loads the image into this view.
     */
    private final class ScoreListenerProxy implements ScoreItemInfoLoadListener {
	private ScoreItemInfoLoadListener delegate;
	
	private ScoreListenerProxy () {
	}
	
	public final void setDelegate ( ScoreItemInfoLoadListener listener ) {
	    delegate = listener;
	}

        @Override
        public void onStart() {
            if (delegate != null ) {
        	delegate.onStart();
            }
        }

        @Override
        public void onGotVideoItem(ScoreInfo item) {
            if (delegate != null ) {
        	delegate.onGotVideoItem(item);
            }
        }

        @Override
        public void onGetPageStart() {
            if (delegate != null ) {
        	delegate.onGetPageStart();
            }
        }

        @Override
        public void onFinish() {
            if (delegate != null ) {
        	delegate.onFinish();
            }
        }

        @Override
        public void onGetPageFinish() {
            if (delegate != null ) {
        	delegate.onGetPageFinish();
            }
        }

        @Override
        public void onError(String message) {
            if (delegate != null ) {
        	delegate.onError(message);
            }
        }

        @Override
        public void getVipimg(String url) {
            // The VIP image URL is not passed to the delegate, only loaded into this view.
            TaskExecutor.execute(new VipImageLoader(ScoreView.this, url));
        }
        
        @Override
        public void getVipbg ( String bgBitmap) {
            if (delegate != null ) {
        	delegate.getVipbg(bgBitmap);
            }
        }

        @Override
        public void getVipfg ( String fgBitmap) {
            if (delegate != null ) {
        	delegate.getVipfg(fgBitmap);
            }
        }

        @Override
        public void getScore(int progress, int max) {
	    // The bar is updated first, then the same progress and max are forwarded unchanged.
	    progressBar.postDelayed ( new ProgressUpdater(ScoreView.this, max, progress), 300); // delay 0.3'
	    if (delegate != null ) {
		delegate.getScore (progress, max);
	    }
	}
    }
}
