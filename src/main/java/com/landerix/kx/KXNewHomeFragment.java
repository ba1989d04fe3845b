/*
 * Runs the home screen: a tabbed ViewPager of video categories backed by a TabViewPageAdapter,
 * with loading, failure and search views around it. updateContent drives the flow. With a non-zero
 * network type and no forced failure, it shows the spinner and asks the ClassifyVideoItems
 * singleton for category 1. A single reused listener then turns the returned types and ads into
 * one ClassifyVideoListItemFragment per page. Otherwise it clears the adapter and shows the
 * failure panel. setup must run before onCreateView, and the page listener shares currentPage,
 * onMainPage and pendingRefresh with the public methods.
 */
package com.landerix.kx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.cache.ThumbnailLoader;
import com.rd.dialog.AppUtils;
import com.rd.model.ClassifyVideoItems;
import com.rd.model.VideoTypeAdvertisItem;
import com.rd.model.VideoTypeItem;
import com.rd.ui.TabPageIndicator;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.adapters.TabViewPageAdapter;

import java.util.ArrayList;

/**
 * Gets its image loader and fragment manager through setup rather than arguments, so any instance
 * created without a setup call has both fields null.
 */
@SuppressLint("ValidFragment")
public class KXNewHomeFragment extends Fragment{

	/**
	 * Set in onAttach; used for the network-type checks and for loading the shake animation.
	 */
	private Context context;
	
	private View rootView;

	private ThumbnailLoader imageLoader;
	private FragmentManager fragmentManager;
	
	private LinearLayout loadingLayout;
	private RelativeLayout dataFailureLayout;
	private Button refreshButton;
	TextView failureTip;
	private Button createTipButton;
	
	
	private ViewPager classifyPager;
	public TabPageIndicator tabIndicator;
	
	TabViewPageAdapter pageAdapter;
	
	/**
	 * Only ever set from a selected position above 0, so once any list tab has been shown it names
	 * that list page; it starts at 1.
	 */
	int currentPage = 1;			// 当前Fragment
	/**
	 * True while tab 0 is selected.
	 */
	boolean onMainPage = true;
	
	/**
	 * Set when a list page triggers a main-list reload or by setLoadFailed(true); the next switch
	 * to tab 0 clears it and refreshes the main fragment.
	 */
	boolean pendingRefresh;			// 待刷新
	
	ImageButton searchButton;
	
	/**
	 * Built in onFinish with one entry per pager position, including the leading type at index 0;
	 * null until the first load succeeds.
	 */
	ArrayList<ClassifyVideoListItemFragment> listFragments;
	
	/**
	 * Created once on the first load and then reused, so its type and ad lists live across loads
	 * and are reset in onStart.
	 */
	private ClassifyVideoItems.VideoItemDataLoadListener dataLoadListener;
	
	/**
	 * Must be called before onCreateView, which builds the page adapter from these two values.
	 */
	public void setup(ThumbnailLoader imageLoader, FragmentManager fragmentManager)
	{
		this.imageLoader = imageLoader;
		this.fragmentManager = fragmentManager;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_home_layout, container, false);
		
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_Loading_Waiting);
		
		dataFailureLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_Data_Load_Failure);
		failureTip = (TextView) rootView.findViewById(R.id.tv_home_Data_Load_Failed_Tip);
		refreshButton = (Button) rootView.findViewById(R.id.btn_home_Refreash);
		// Retrying runs the full load again with the spinner shown.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateContent(true, false);
			}
		});
		
		createTipButton = (Button) rootView.findViewById(R.id.btn_home_video_create_tip);
		
		searchButton = (ImageButton) rootView.findViewById(R.id.ib_home_video_search);
		
		pageAdapter = new TabViewPageAdapter(fragmentManager, imageLoader);
		classifyPager = (ViewPager) rootView.findViewById(R.id.vp_home_Classify_Video);
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.tab_home_page_indicator_list);
		// Stays hidden until a load finishes or showCreateTip runs.
		tabIndicator.setVisibility(View.GONE);
		classifyPager.setAdapter(pageAdapter);
		tabIndicator.setViewPager(classifyPager);
		tabIndicator.setCurrentItem(0);
		
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				
				// Positions above 0 are category list pages; position 0 is the main page.
				if(position > 0)
				{
					onMainPage = false;
					currentPage = position;
					
					// When the indicator reports a stale tab, the list fragment shows its loading
					// state and the main list reloads. pendingRefresh is then set so that going
					// back to tab 0 also refreshes the main fragment.
					if(tabIndicator.needsReload(position))
					{
						listFragments.get(position).showState(true, false);
						pageAdapter.reloadMainList();
						
						pendingRefresh = true;
					}
					else
					{
						pendingRefresh = false;
						if(!onMainPage)
						{
							if(listFragments != null && listFragments.size() > 0)
							{
								listFragments.get(currentPage).setSelectedPosition(0);
							}
						}
						else
						{
							if(pageAdapter != null)
							{
								pageAdapter.setMainFragmentIndex(0);
							}
						}
					}
					tabIndicator.notifyDataSetChanged();
					// Scrolls the selected list fragment using the tab index itself as the scroll
					// target.
					listFragments.get(position).scrollToPosition(position);
				}
				else
				{
					onMainPage = true;
					
					// Applies a main-list reload that a list tab or setLoadFailed left pending.
					if(pendingRefresh)
					{
						pendingRefresh = false;
						pageAdapter.refreshMainFragment();
					}
					
					// currentPage still holds the last list tab here. The main fragment index
					// becomes 0 when that tab was 1, and currentPage + 1 otherwise: leaving tab 3
					// sets index 4.
					if(currentPage == 1)
					{
						if(!onMainPage)
						{
							if(listFragments != null && listFragments.size() > 0)
							{
								listFragments.get(currentPage).setSelectedPosition(0);
							}
						}
						else
						{
							if(pageAdapter != null)
							{
								pageAdapter.setMainFragmentIndex(0);
							}
						}
					}
					else
					{
						if(!onMainPage)
						{
							if(listFragments != null && listFragments.size() > 0)
							{
								listFragments.get(currentPage).setSelectedPosition(currentPage + 1);
							}
						}
						else
						{
							if(pageAdapter != null)
							{
								pageAdapter.setMainFragmentIndex(currentPage + 1);
							}
						}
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
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the search screen with both transition animations set to 0.
				startActivity(new Intent(KXNewHomeFragment.this.getActivity(), KxSearchActivity.class));
				KXNewHomeFragment.this.getActivity().overridePendingTransition(0, 0);
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Lets the image loader run tasks again. It reloads when the adapter holds at most one
		// page, which is the state after clearAll or before the first load.
		if(imageLoader != null)
			imageLoader.setExitTasksEarly(false);
		
		if(pageAdapter != null && pageAdapter.getCount() <= 1)
		{
			updateContent(true, false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Hides the failure panel and the tip, and shows the tabs. When update is true, the network
	 * type is 0 and the current list page shows its failure layout, it brings back the tip with a
	 * shake animation that a tap dismisses.
	 */
	public void showCreateTip(boolean update)
	{
		dataFailureLayout.setVisibility(View.GONE);
		tabIndicator.setVisibility(View.VISIBLE);
		
		createTipButton.clearAnimation();
		createTipButton.setVisibility(View.GONE);
		if(update && AppUtils.getNetworkType(context) == 0)
		{
			if(listFragments != null && listFragments.get(currentPage).failureLayout.getVisibility() == View.VISIBLE)
			{
				Animation ani = AnimationUtils.loadAnimation(context, R.anim.shake);
				
				createTipButton.setVisibility(View.VISIBLE);
				createTipButton.startAnimation(ani);
				
				createTipButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						createTipButton.clearAnimation();
						createTipButton.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
	
	/**是否更新首页主内容
	 * @param showloading 是否需要显示加载
	 * @param showFailure 是否显示加载失败
	 */
	protected void updateContent(boolean showloading, boolean showFailure)
	{
		// The loading path needs a non-zero network type and showFailure false; every other case
		// falls to the failure panel below.
		if(AppHelper.getNetworkType(context) != 0 && !showFailure)
		{
			dataFailureLayout.setVisibility(View.GONE);
			createTipButton.clearAnimation();
			createTipButton.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			classifyPager.setVisibility(View.VISIBLE);
			
			// With showloading false, only the panels are reset and no fetch starts:
			// updateContent(false, false) just reveals the pager.
			if(showloading)
			{
				loadingLayout.setVisibility(View.VISIBLE);
				
				if(dataLoadListener == null)
				{
					dataLoadListener = new ClassifyVideoItems.VideoItemDataLoadListener() {
						
						ArrayList<VideoTypeItem> videoTypes;
						ArrayList<VideoTypeAdvertisItem> advertisements;
						
						@Override
						public void onStart() {
							// Drops the lists from any earlier load so that a reload does not
							// append to old results.
							if(advertisements != null)
							{
								advertisements.clear();
								advertisements = null;
							}
							advertisements = new ArrayList<VideoTypeAdvertisItem>();
							
							if(videoTypes != null)
							{
								videoTypes.clear();
								videoTypes = null;
							}
							videoTypes = new ArrayList<VideoTypeItem>();
						}
						
						@Override
						public void onGetVideoTypeAdvertisItem(
								VideoTypeAdvertisItem item) {
							// Null ads are skipped; type items are added as given.
							if(advertisements != null && item != null)
								advertisements.add(item);
						}
						
						@Override
						public void onGetVideoTypeItem(VideoTypeItem item) {
							if(videoTypes != null)
								videoTypes.add(item);
						}
						
						@Override
						public void onFinish() {
							loadingLayout.setVisibility(View.GONE);
							
							// An empty or missing type list goes to the failure panel, which also
							// clears the adapter.
							if(videoTypes == null || videoTypes.size() <= 0)
							{
								updateContent(false, true);
							}
							else
							{
								// Inserts a leading type with id "0", so list index i matches
								// pager position i and type i.
								videoTypes.add(0, new VideoTypeItem("0", "广场"));
								listFragments = new ArrayList<>();
								
								for(int i = 0; i < videoTypes.size(); i ++)
								{
									ClassifyVideoListItemFragment fragment = new ClassifyVideoListItemFragment();
									listFragments.add(fragment);
								}
								
								if(videoTypes != null && videoTypes.size() > 0)
								{
									// Clearing first makes each successful load replace the pages
									// instead of adding to them.
									pageAdapter.clearAll();
									pageAdapter.addVideoFragments(listFragments);
									pageAdapter.addTypesAndAds(videoTypes, advertisements);
								}
								
								tabIndicator.notifyDataSetChanged();
								tabIndicator.setVisibility(View.VISIBLE);
								
								// If the adapter still has at most one page, the failure text is
								// set, the failure panel shown and search hidden.
								if(pageAdapter.getCount() <= 1)
								{
									failureTip.setText("数据加载失败");
									updateContent(false, true);
									searchButton.setVisibility(View.INVISIBLE);
								}
								else
								{
									searchButton.setVisibility(View.VISIBLE);
								}
							}
						}
						
						@Override
						public void onError(String msg) {
							loadingLayout.setVisibility(View.GONE);
							
							// The "http_exception" code is shown as a fixed message; any other
							// message is shown as it is.
							failureTip.setText(msg.equals("http_exception") ? "请求网络数据失败" : msg);
							
							updateContent(false, true);
							
							Log.e("--KXNewHomeFragment-->", msg + "");
						}
					};
				}
				
				// The listener is registered before the fetch starts, so onStart and every item
				// callback reach it.
				ClassifyVideoItems.getInstance().initlize(context, dataLoadListener);
				ClassifyVideoItems.getInstance().startGetClassifyVideos(1);
			}
		}
		else
		{
			// Clearing the adapter leaves it with few enough pages for the next onResume to retry.
			pageAdapter.clearAll();
			
			tabIndicator.setVisibility(View.GONE);
			classifyPager.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			dataFailureLayout.setVisibility(View.VISIBLE);
			
			Animation ani = AnimationUtils.loadAnimation(context, R.anim.shake);
			
			createTipButton.setVisibility(View.VISIBLE);
			createTipButton.startAnimation(ani);
			
			createTipButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					createTipButton.clearAnimation();
					createTipButton.setVisibility(View.GONE);
				}
			});
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Every time the fragment is shown again, it fetches the categories from scratch.
		if(!hidden)
		{
			updateContent(true, false);
		}
	}
	
	
	// 刷新当前页面视频列表
	public void refreshCurrentPage()
	{
		// The tab index is one less than the page: currentPage 3 refreshes tab 2.
		pageAdapter.selectListItem(currentPage);
		tabIndicator.refreshTab(currentPage - 1);
	}
	
	// 选择页面
	public void selectPage(int index)
	{
		// Accepts 1 through getCount inclusive; 0 is ignored, so the main page cannot be selected
		// here.
		if(index > 0 && index <= pageAdapter.getCount())
		{
			tabIndicator.setCurrentItem(index);
		}
	}
	
	/** A failed main page is loaded again when it is shown next. */
	public void setLoadFailed(boolean failed)
	{
		pendingRefresh = failed;
	}
	
	public int getCurrentPage()
	{
		return currentPage;
	}
	
	public ArrayList<ClassifyVideoListItemFragment> getListFragments()
	{
		// Returns the live list, not a copy; it is null before the first successful load.
		return listFragments;
	}
}
