/*
 * Configures the base NearFragment for this app. It builds two thumbnail loaders with separate
 * caches and a NearVideoAdapter that uses them. It also sets a loader that feeds fetched batches
 * into that adapter and a scroll listener that pauses image work. All of these inherited fields
 * are assigned before super.onCreate runs at the end.
 */
package com.landerix.kx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.AbsListView;

import com.image.cache.ImageCache;
import com.image.cache.ThumbnailLoader;
import com.rd.util.LogUtil;
import com.rd.dialog.AppUtils;
import com.rd.fragment.NearFragment;
import com.rd.model.IVideoItemInfo;
import com.rd.model.NearLoader;
import com.landerix.kx.adapters.NearVideoAdapter;

import java.util.ArrayList;

public class KxNearFragment extends NearFragment
{
	public KxNearFragment(){
		LogUtil.log("child....", "KxNearFragment");
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.log("child....", "oncreate");
		
		// getActivity must be non-null here; the base context is what the caches and loaders are
		// built from.
		context = this.getActivity().getBaseContext();
		ImageCache.ImageConfigBuilder headerImageBuilder = new ImageCache.ImageConfigBuilder(context, "http_idol_thumbnail");
		headerImageBuilder.setMemCacheSizePercent(0.1f);
		
		// Loads round 108x108 images through the "http_idol_thumbnail" cache, with a default head
		// image while loading.
		videoController = new ThumbnailLoader(context, 108, 108);
		videoController.useRoundImage();
		videoController.setLoadingImage(R.drawable.my_video_user_head_def);
		videoController.addImageCache(context, headerImageBuilder);
		
		
		ImageCache.ImageConfigBuilder videoImageBuilder = new ImageCache.ImageConfigBuilder(context, "http_video_thumbnail");
		videoImageBuilder.setMemCacheSizePercent(0.1f);
		
		// Loads 512x288 images through the "http_video_thumbnail" cache; each cache takes 0.1 of
		// memory.
		peopleController = new ThumbnailLoader(context, 512, 288);
		peopleController.setLoadingImage(R.drawable.loading_video);
		peopleController.addImageCache(context, videoImageBuilder);
		
		
		// The cast requires the host activity to be MainActivity. The adapter gets the 512x288
		// loader first, then the round one, and is set to show distance and author.
		videoAdapter = new NearVideoAdapter((MainActivity)this.getActivity(), peopleController, videoController);
		((NearVideoAdapter)videoAdapter).setShowDistance(true);
		((NearVideoAdapter)videoAdapter).setShowAuthor(true);
		((NearVideoAdapter)videoAdapter).initData();
		
		
		// Each fetched batch is appended to the adapter, and onClear empties it.
		setVideoLoader(new NearLoader<IVideoItemInfo>() {

			@Override
			public void GetData(ArrayList<IVideoItemInfo> list) {
				((NearVideoAdapter)videoAdapter).addData(list);
			}

			@Override
			public void onClear() {
				((NearVideoAdapter)videoAdapter).clearData();
			}
		});
		
		

		scrollListener = new AbsListView.OnScrollListener() {
			
			private int scrollState;

			@Override
			public void onScrollStateChanged(AbsListView arg0, int state) {
				this.scrollState = state;
				// Both loaders pause only on a fling before Honeycomb; any other state resumes
				// them.
				if(this.scrollState == SCROLL_STATE_FLING
						&& !AppUtils.isHoneycombOrLater())
					{
						peopleController.setPauseWork(true);
						videoController.setPauseWork(true);
					}
					else
					{
						peopleController.setPauseWork(false);
						videoController.setPauseWork(false);
					}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		};
		
		super.onCreate(savedInstanceState);
	}

}
