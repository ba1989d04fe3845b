/*
 * Shows a category page as a pull-to-refresh list of video type rows under a header that holds an
 * auto-scrolling ad pager, page dots and a title bar. The host must call setAdvertisItems and
 * setTypeItems before the view is created. Otherwise onCreateView opens MainActivity, finishes the
 * current activity and returns no view. A pull gesture goes through loadVideos, whose listener
 * replaces the stored lists when the load finishes and refills both adapters. showLoadResult
 * switches between the list and the failure layout and reports the outcome to the home fragment of
 * MainActivity.
 */
package com.landerix.kx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.image.cache.ImageCache;
import com.image.cache.ThumbnailLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.activity.AdvertisHttpActivity;
import com.rd.adapters.ClassifyAdvertisAdapter;
import com.rd.adapters.VideoTypeAdapter;
import com.rd.config.DeviceConfig;
import com.rd.model.ApkDownloadConfiguration;
import com.rd.model.ClassifyVideoItems;
import com.rd.model.IVideoItemInfo;
import com.rd.model.VideoTypeAdvertisItem;
import com.rd.model.VideoTypeItem;
import com.landerix.kx.ui.ExtTextView;
import com.rd.ui.autoscrollviewpager.AutoScrollViewPager;
import com.rd.dialog.Dialogs;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.model.VideoItemLoader;
import com.landerix.kx.device.AppHelper;

import java.util.ArrayList;

public class ClassifyMainFragment extends Fragment {
	
	static String TAG = ClassifyMainFragment.class.getSimpleName(); 
	/**
	 * One dot per ad, rebuilt on every showAdvertises call; a dot's index equals the position of
	 * its ad in the list.
	 */
	private ArrayList<ImageView> dots; 
	private View rootView;
	protected ThumbnailLoader thumbLoader;
	protected ThumbnailLoader smallThumbLoader;
	 
	/**
	 * Set when a pull-to-refresh load starts and cleared in onFinish or onError; a pull made while
	 * it is set starts no second load.
	 */
	protected boolean isLoading;
	PullToRefreshListView listView; 
	private LinearLayout dotContainer; 
	private ExtTextView advertisTitle;
	
	private LinearLayout advertisTitleLayout; 
	

	 
	/** 更多，活动广告*/
	private AutoScrollViewPager advertisPager;  
	private LinearLayout headerView;
	
	/** 观看中的视频列表*/
	VideoTypeAdapter videoAdapter;  
	/** 活动推荐*/
	ClassifyAdvertisAdapter advertisAdapter;
	
	/** 加载失败布局*/
	public RelativeLayout failureLayout; 
	TextView failureTip;
	private Button refreshButton; 
	
	/** 观看中模块两种要展示的数据类型,广告和视频列表*/
	ArrayList<VideoTypeItem> typeItems;
	/**
	 * Both lists must be non-null before onCreateView runs, or the view is not built.
	 */
	ArrayList<VideoTypeAdvertisItem> advertisItems;  
	/**
	 * Built on the first click of a type-1 ad and reused; it is handed to the shared
	 * VideoItemLoader again on every click.
	 */
	VideoItemLoader.VideoItemListener videoItemListener;
	
	
	/**
	 * Built on the first pull-to-refresh and reused for later loads; it keeps its own lists apart
	 * from the fragment's fields.
	 */
	private ClassifyVideoItems.VideoItemDataLoadListener dataLoadListener;
	
	/**
	 * Both loaders share the cache name "http_video_thumbnail" but take different memory shares:
	 * 10% for list cells decoded at 512x288, and 5% with compress quality 90 for the pager, which
	 * decodes at 960x540 on non-phones.
	 */
	@Override
	public void onCreate(Bundle arg0) { 
		// 首页分类边框里面的图
		ImageCache.ImageConfigBuilder configBuilderSmall = new ImageCache.ImageConfigBuilder(getActivity(), "http_video_thumbnail");
		configBuilderSmall.setMemCacheSizePercent(0.1f);
		smallThumbLoader = new ThumbnailLoader(getActivity(),512, 288);
		smallThumbLoader.setLoadingImage(R.drawable.loading_video);
		smallThumbLoader.addImageCache(getActivity(), configBuilderSmall); 

		ImageCache.ImageConfigBuilder configBuilder = new ImageCache.ImageConfigBuilder(getActivity(), "http_video_thumbnail");
		configBuilder.setMemCacheSizePercent(0.05f);
		// 首页滚动界面的图
		configBuilder.compressQuality = 90;
		if (!DeviceConfig.isPhone)
		{
			thumbLoader = new ThumbnailLoader(getActivity(), 960, 540);
		}
		else 
			thumbLoader = new ThumbnailLoader(getActivity(), 512, 288);
		thumbLoader.setLoadingImage(R.drawable.loading_video);
		thumbLoader.addImageCache(null, configBuilder);
		super.onCreate(arg0);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = null;
		// If either list was never set, or there is no container, no view is built and null is
		// returned.
		if (advertisItems == null || typeItems == null || container == null) {
			// 如果广告列表或视频类型列表为空，则返回MainActivity
			Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
			getActivity().finish();
		} else {
			
			
			rootView = inflater.inflate(R.layout.classify_video_square, container, false);
			
			// 获得广告列表View
			headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.main_classify_head, null);
			advertisTitleLayout = (LinearLayout) headerView.findViewById(R.id.llAdvertisTitle);
			// Drawable alpha runs from 0 to 255, so 200 leaves the title bar about 78% opaque; the
			// bar stays hidden until showAdvertises shows it.
			advertisTitleLayout.getBackground().setAlpha(200);	//设置背景半透明
			advertisTitleLayout.setVisibility(View.GONE);
			dotContainer = (LinearLayout) headerView.findViewById(R.id.llviewGroup);
			advertisTitle = (ExtTextView) headerView.findViewById(R.id.tvAdvertiTitle);
			advertisPager = (AutoScrollViewPager) headerView.findViewById(R.id.galleryAdvertis); 

			// Adapters are made only when null, so they and their items outlive a re-created view.
			if (advertisAdapter == null) {
				advertisAdapter = new ClassifyAdvertisAdapter(getActivity(), thumbLoader, !DeviceConfig.isPhone);
			}
			advertisPager.setAdapter(this.advertisAdapter);
			this.advertisAdapter.setOnItemClickListener(new ClassifyAdvertisAdapter.OnItemClickListener() {
				@Override
				public void onClick(VideoTypeAdvertisItem item, final int id) {
					// A type that is not numeric throws NumberFormatException; numbers other than
					// 1, 2 and 3 fall to default and do nothing.
					switch (Integer.parseInt(item.getType())) { // 1，播放视频 2，第三方应用 3，打开广告页面
					case 1:
						
						if (videoItemListener == null) {
							videoItemListener = new VideoItemLoader.VideoItemListener() {
								@Override
								public void onLoadFailed() {
									Dialogs.dismissLoading();
									Dialogs.showToast(getActivity(), "", "对不起，该视频无法进行播放！", 0);
								}

								@Override
								public void onLoaded(VideoItem  videoItem) {
									Dialogs.dismissLoading();
									if (videoItem != null)
										AppHelper.openVideoDetail(getActivity(), videoItem);
									else
										Dialogs.showToast(getActivity(), "", "对不起，该视频无法进行播放！", 0);
								}

								@Override
								public void onLoadStart() {
									Dialogs.showLoading(getActivity(), getString(R.string.loading_videoitem));
								}
							};
						}
						
						// 获取VideoItem
						VideoItemLoader.getInstance().setVideoItemListener(videoItemListener);
						// The listener shows a loading dialog on start, dismisses it on any result
						// and opens the detail page only for a non-null item.
						VideoItemLoader.getInstance().loadVideoItem(item.getvId());
						break;
						
					case 2:
						// The download listener is set on a shared instance on each click,
						// replacing any earlier one; progress is forwarded to MainActivity only
						// while the fragment is attached.
						ApkDownloadConfiguration apkDownloadConfig = ApkDownloadConfiguration.getInstance(getActivity());
						apkDownloadConfig.setOnApkDownloadListener(new ApkDownloadConfiguration.OnApkDownloadListener() { 
							@Override
							public void downloadApkSuccess(String path) {
								if (getActivity() != null)
									((MainActivity)getActivity()).hideDownloadProgress();
							}
							
							@Override
							public void downloadApkProgress(int loadedBytes, int totalBytes) { 
								if (getActivity() != null)
									((MainActivity)getActivity()).showDownloadProgress(loadedBytes, totalBytes);
							}
							
							@Override
							public void downloadApkFailed(String path) { 
								if (getActivity() != null) {
									((MainActivity)getActivity()).hideDownloadProgress();
									Dialogs.showToast(getActivity(), "", "下载失败！", 0);
								}
							}
						});
						apkDownloadConfig.onOpenOrDownloadApp(item);
						break;
					case 3:
						Intent intent = new Intent(getActivity(), AdvertisHttpActivity.class);
						intent.putExtra("快秀", "1");
						intent.putExtra("title", item.getBigTitle());
						intent.putExtra("httpURL", item.getJumpUr());
						startActivity(intent);
						break;
					
					default:
						break;
					}
				}	
			});	
			
			// 获得PullToRefreshListView
			listView = (PullToRefreshListView) rootView.findViewById(R.id.lvClassifyVideoList);
			((ListView)this.listView.i()).addHeaderView(this.headerView);
			
			// 注册下拉刷新监听
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// The pull gesture is the only path that passes true and so the only one that
					// fetches data.
					loadVideos(true);
				} 
			});
			
			// 更多视频Adapter
			if (videoAdapter == null) {
				videoAdapter = new VideoTypeAdapter(getActivity(), smallThumbLoader);
			} 
			listView.setAdapter(videoAdapter);
			// A type selection is forwarded to the home fragment's selectPage; changed types go to
			// its tab indicator, which is refreshed only when it holds at least one item.
			videoAdapter.setVideoTypeAdapterListener(new VideoTypeAdapter.VideoTypeAdapterListener() { 
				@Override
				public void onTypeSelected(int index) {
					((MainActivity)getActivity()).getHomeFragment().selectPage(index); 
				}
				
				@Override
				public void onVideoClick(IVideoItemInfo videoItem) {
					AppHelper.openVideoDetail(getActivity(), (VideoItem) videoItem);
				} 
				

				@Override
				public void onTypeItemsChanged(ArrayList<VideoTypeItem> typeItems) {
					if (null != getActivity()) {
						KXNewHomeFragment homeFragment = ((MainActivity)getActivity()).getHomeFragment();
						homeFragment.tabIndicator.setItems(typeItems);
						if (homeFragment.tabIndicator.getItems() != null && homeFragment.tabIndicator.getItems().size() > 0) {
							homeFragment.tabIndicator.refresh();
						}
					}
				}
			});
			
			// 滑动是否加载图片
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Thumbnail loading pauses only during a fling, and even then keeps running
					// when the network type equals 2.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING || AppHelper.getNetworkType(getActivity()) == 2) {
						smallThumbLoader.setPauseWork(false);
					}else{
						smallThumbLoader.setPauseWork(true);
					} 
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
				}
			});
			
			// 加载失败布局
			failureLayout = (RelativeLayout) rootView.findViewById(R.id.rlDataLoadFailure);
			failureTip = (TextView)rootView.findViewById(R.id.tvDataLoadFailedTip);
			refreshButton = (Button) rootView.findViewById(R.id.btnRefreash); 
			refreshButton.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View arg0) {
					// With reloadVideos true this reaches loadVideos(false), which only schedules
					// listView.q() after 500 ms.
					showLoadResult(true, false);
				} 
			});

			// 刷新数据
			if ((advertisAdapter != null && advertisAdapter.getCount() == 0) || (videoAdapter != null && videoAdapter.getCount() == 0)) {
				if (advertisItems.size() > 0 && typeItems.size() > 0) {
					showAdvertises(advertisItems);
					if (videoAdapter != null) {
						videoAdapter.clearItems();
						videoAdapter.addItems(typeItems);
					}
				} else
					showLoadResult(true, false);
			}
			result = rootView;
		}
		return result;
	}
	

	@Override
	public void onResume() {	
		// The adapter is cleared first because showAdvertises appends to it; advertisItems must be
		// non-null here because showAdvertises iterates it.
		if (advertisPager != null) {
			advertisPager.startAutoScroll();
			advertisAdapter.clearItems();
			showAdvertises(advertisItems);
		}
		if (thumbLoader != null) {
			// Undoes the early exit that onPause set.
			thumbLoader.setExitTasksEarly(false); 
		}
		if (smallThumbLoader != null) {
			smallThumbLoader.setExitTasksEarly(false); 
		}
		super.onResume();
	}

	@Override
	public void onPause() { 
		// Both loaders stop pending work early and flush their caches, and the pager stops
		// scrolling; onResume reverses the first and last steps.
		if (thumbLoader != null) {
			thumbLoader.setExitTasksEarly(true);
			thumbLoader.flushCache();
		}
		if (smallThumbLoader != null) {
			smallThumbLoader.setExitTasksEarly(true);
			smallThumbLoader.flushCache();
		}
		if (advertisPager != null) {
			advertisPager.stopAutoScroll();
		}
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		System.gc();
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() { 
		if (videoAdapter != null) { 
			videoAdapter.clearItems(); 
			videoAdapter = null;
		}
		// Caches are closed and the loaders nulled, which is why onResume and onPause check them
		// for null.
		if (thumbLoader != null) {
			thumbLoader.closeCache();
			thumbLoader = null;
		}
		if (smallThumbLoader != null) {
			smallThumbLoader.closeCache();
			smallThumbLoader = null;
		}
		super.onDestroy();
	} 
	
	public final void setTypeItems(ArrayList<VideoTypeItem> typeItems) {
		// The reference is stored without a copy; a finished load later clears and refills this
		// same list in place.
		this.typeItems = typeItems;
	}

	public final void setAdvertisItems(ArrayList<VideoTypeAdvertisItem> advertisItems) {
		this.advertisItems = advertisItems;
	}

	public final VideoTypeAdapter getVideoAdapter() {
		return this.videoAdapter;
	}

	public final void setSelection2(int position) {
		// Acts only when the pull-to-refresh view has more than one child view.
		if ((this.listView != null) && (this.listView.getChildCount() > 1)) {
			((ListView) this.listView.i()).setSelection(position);
		}
	} 

	/**
	 * 显示活动广告
	 */
	final void showAdvertises(final ArrayList<VideoTypeAdvertisItem> b) { 
		// Rebuilds the dot row for list b, wires page changes to the title and the dots, then
		// appends b to the ad adapter and restarts auto scroll; callers clear the adapter first so
		// items are not doubled. Both margins use the same dimension resource.
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		localLayoutParams.leftMargin = getResources().getDimensionPixelSize(2131230984);
		localLayoutParams.rightMargin = getResources().getDimensionPixelSize(2131230984);
		
		// Old dots are dropped and the container emptied so repeated calls from onResume and
		// onFinish do not stack dots.
		if (dots != null) {
			dots.clear();
			dots = null;
		}
		dotContainer.removeAllViews();
		dots = new ArrayList<ImageView>();

		for (int i = 0; i < b.size(); i++) {
			// ======================底部类型指引图标
			ImageView foot = new ImageView(getActivity());
			foot.setLayoutParams(localLayoutParams);
			dots.add(foot);

			// Only the first ad sets the title here, which matches the first dot being focused.
			if (i == 0) {
				this.advertisTitle.setText(b.get(i).getBigTitle());
				// 第一个页面默认为选中状态
				dots.get(i).setBackgroundResource(R.drawable.main_imgswitch_dot_focused);
			} else {
				// 其余页面为普通状态
				dots.get(i).setBackgroundResource(R.drawable.main_imgswitch_dot_normal);
			}
			
			dotContainer.addView(foot);
		} 
		
		advertisPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int idx) {
				// Pager pages map to ads by idx % size: with 3 ads, page 3001 gives 3001 % 3 = 2,
				// so the third dot is focused and the rest are reset. The listener captures b, and
				// each call replaces it.
				for (int i = 0; i < b.size() && dots.size() > 0; i++) {
					if (idx % b.size() == i) {
						advertisTitle.setText(b.get(i % b.size()).getBigTitle());
						int index = i % b.size();
						if (index < dots.size())
							dots.get(index).setBackgroundResource(R.drawable.main_imgswitch_dot_focused);
					} else {
						dots.get(i % dots.size()).setBackgroundResource(R.drawable.main_imgswitch_dot_normal);
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		advertisAdapter.addItems(b);
		advertisPager.setAdapter(advertisAdapter);

		advertisPager.resetAutoScroll();
		advertisPager.startAutoScroll();
		// The start page is a multiple of the ad count, so idx % size is 0 and the pager agrees
		// with the focused first dot and the title; 4 ads give page 4000.
		advertisPager.setCurrentItem(b.size() * 1000);
		// If the adapter still reports no pages, it is refilled from b when the stored list has
		// items; otherwise the failure check runs.
		if (advertisAdapter.getCount() == 0) {
			if (advertisItems.size() > 0) {
				advertisAdapter.clearItems();
				advertisAdapter.addItems(b);
			} else
				showLoadResult(true, false);
		}
		advertisTitleLayout.setVisibility(View.VISIBLE);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	public final void showLoadResult(boolean reloadVideos, boolean failed) { 

		// Network type 0 or an explicit failure shows the failure layout; the same result is
		// reported to the home fragment through setLoadFailed.
		if (AppHelper.getNetworkType(getActivity()) == 0 || failed) {
			((MainActivity)getActivity()).getHomeFragment().setLoadFailed(true);

			failureLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			((MainActivity)getActivity()).getHomeFragment().setLoadFailed(false);
			failureLayout.setVisibility(View.GONE);
			headerView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			// reloadVideos is used only on the success path.
			if (reloadVideos) {
				loadVideos(false);
			}
		}				
	}

	
	/**
	 * 刷新首页观看中数据
	 * @param isPulltoRefresh 是否下拉刷新，false则是手动调用刷新
	 */
	private void loadVideos(boolean isPulltoRefresh) {
		// Only the true path fetches; the false path just posts listView.q() after a 500 ms delay.
		if (isPulltoRefresh) {

			if (isLoading) {
				// A pull made during a load posts listView.o(), the same call that ends a load in
				// onFinish and onError, and returns without fetching.
				listView.post(new Runnable() { /* 调用刷新方法后取消 */
					@Override
					public void run() {
						listView.o();
					}
				});
				return;
			}

			isLoading = true;
			
			// 数据刷新进度监听者
			if (dataLoadListener == null) {
				// The listener's own list fields shadow the fragment's; onStart swaps in fresh
				// empty lists so each load starts empty.
				dataLoadListener = new ClassifyVideoItems.VideoItemDataLoadListener() {
					
					ArrayList<VideoTypeAdvertisItem> advertisItems; 
					ArrayList<VideoTypeItem> typeItems;  
					
					@Override
					public void onStart() {
						if (advertisItems != null) {
							advertisItems.clear();
							advertisItems = null;
						}
						advertisItems = new ArrayList<VideoTypeAdvertisItem>();
						if (typeItems != null) {
							typeItems.clear();
							typeItems = null;
						}
						typeItems = new ArrayList<VideoTypeItem>();
					}

					@Override
					public void onGetVideoTypeAdvertisItem(VideoTypeAdvertisItem item) {
						// Relies on onStart having run for this load, since onStart creates the
						// list.
						advertisItems.add(item);
					}
					
					@Override
					public void onGetVideoTypeItem(VideoTypeItem item) {
						if (advertisItems == null) {
							typeItems = new ArrayList<VideoTypeItem>();
						}
						if (item != null) {
							typeItems.add(item);
						}	
					}
					
					@Override
					public void onFinish() {
						// Results are applied only while the fragment is attached to an activity.
						if (getActivity() != null) {
							// The same broadcast is sent on finish and on error.
							getActivity().sendBroadcast(new Intent("刷新数据成功"));	
							isLoading = false;
							listView.o();
							
							// 加载广告
							if (advertisItems != null && advertisItems.size() > 0) {
								advertisAdapter.clearItems();
								if( ClassifyMainFragment.this.advertisItems != null){
									ClassifyMainFragment.this.advertisItems.clear();
									ClassifyMainFragment.this.advertisItems = null;
								}
								showAdvertises(advertisItems);
								setAdvertisItems(advertisItems);
							}
							
							// 加载视频列表
							if (videoAdapter != null) {
								if (typeItems != null && typeItems.size() > 0) {
									videoAdapter.clearItems();
									
									// The fragment's existing list object is cleared, refilled
									// from the loaded items and stored again, so the list passed
									// to setTypeItems is changed in place.
									ClassifyMainFragment.this.typeItems.clear();
									ClassifyMainFragment.this.typeItems.addAll(typeItems);
									videoAdapter.addItems(typeItems);
									setTypeItems(ClassifyMainFragment.this.typeItems);
								}
								// If either adapter is still empty after the update, the failure
								// layout is shown.
								if (advertisAdapter.getCount() == 0 || videoAdapter.getCount() == 0) 
									showLoadResult(false, true);
							}
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onError(String tip) {
						if (getActivity() == null) {
							return;
						}
						getActivity().sendBroadcast(new Intent("刷新数据成功"));
						isLoading = false;
						listView.o();
						
						// Data already on screen is kept on error; only when an adapter is empty
						// is the failure layout shown with the tip, and the tip "http_exception"
						// is replaced by a fixed message.
						if (advertisAdapter.getCount() == 0 || videoAdapter.getCount() == 0) {
							failureTip.setText(tip.equals("http_exception") ? "请求网络数据失败" : tip);
							showLoadResult(false, true);
						}else{
							Toast.makeText(getActivity(), "加载数据失败！", Toast.LENGTH_SHORT);
						} 
						Log.e(TAG, tip + "");
					}
				}; 
			}
			
			// 获取ClassifyVideoItems刷新数据对象,开始下载刷新数据
			ClassifyVideoItems.getInstance().initlize(getActivity(), dataLoadListener);
			ClassifyVideoItems.getInstance().startGetClassifyVideos(1);
		} else {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.q();
				}

			}, 500);
		}
	}

}
