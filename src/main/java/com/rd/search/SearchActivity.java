/*
 * Runs two kinds of search from one input box: video search through SearchManager, with results in
 * a grid whose header shows the first hit, and friend search through AddFriendLoader, with results
 * in a pull list. onCreate builds two image loaders, binds the views and registers searchListener
 * and loadListener with those singletons. It also fetches hot keywords and lays them out as
 * tappable rows, and fills the suggestion list from stored history. Hot keys, history entries and
 * the menu popup each start a search, and logged-in users pick video or friend mode in an action
 * dialog. The loading and hasMorePages flags are shared between the callbacks and the grid's
 * refresh listener to gate paging.
 */
package com.rd.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.rd.search.db.SearchHistoryStore;
import com.rd.dialog.ActionType;
import com.rd.dialog.AppConfig;
import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.dialog.Logger2;
import com.rd.friend.AddFriendLoader;
import com.rd.friends.FriendAdapter;
import com.rd.gridview.HeaderGridView;
import com.rd.gridview.PullToRefreshGridView;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.location.AppFlags;
import com.rd.lib.ui.ExtButton;
import com.rd.model.ActionInfo;
import com.rd.model.AddFriendInfo;
import com.rd.model.HotKey;
import com.rd.model.IVideoItemInfo;
import com.rd.model.ItemLoadListener;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.ui.ByTurnsImageView;
import com.rd.ui.ExtEditText;
import com.rd.ui.ExtPullListView;
import com.rd.user.UserPrefs;
import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses decide how a video or a user is opened; result clicks, the play button and the author
 * link route to openVideo and openUser.
 */
public abstract class SearchActivity extends Activity implements
		View.OnClickListener {
	/**
	 * A 108x108 loader with head style, handed to friendAdapter for friend avatars.
	 */
	private ImageLoader2 headImageLoader;
	private ImageView backButton;
	private ImageView menuButton;
	/**
	 * Every search path reads and trims this text when it runs, so hot key and history taps write
	 * their word here first.
	 */
	ExtEditText searchInput;
	LinearLayout hotKeyContainer;
	ExtPullListView pullListView;
	private ListView suggestionList;
	private Button clearHistoryButton;

	/**
	 * Every search path passes its trimmed text to addKeyword before searching.
	 */
	SearchHistoryStore suggestionHelper;
	/**
	 * Hidden by the first video search and not shown again anywhere in this class.
	 */
	View placeholderView;
	FriendAdapter friendAdapter;
	ResultAdapter resultAdapter;

	PullToRefreshGridView resultGrid;
	private ExtButton playButton;
	private HistoryAdapter suggestionAdapter;

	private View resultLayout;
	private ByTurnsImageView thumbnailView;
	private TextView titleText;
	private TextView viewCountText;
	private TextView dateText;
	private TextView typeText;
	private TextView durationText;
	private TextView authorText;
	private TextView statusText;
	private TextView noResultView;
	/**
	 * Added as the grid's header in onCreate; a new video search hides it and onFirstItem shows it
	 * again.
	 */
	View headerView = null;

	public SearchActivity() {
	}

	/**
	 * A 512x288 loader shared by resultAdapter and the header thumbnails; the grid's scroll
	 * listener pauses it.
	 */
	ImageLoader2 thumbnailLoader;
	/**
	 * Receives AddFriendLoader events and drives friendAdapter and pullListView; it is registered
	 * in onCreate and removed in onDestroy.
	 */
	private ItemLoadListener<AddFriendInfo> loadListener = new ItemLoadListener<AddFriendInfo>() {
		@Override
		public final void onStart() {
			// The loading text appears only on an empty list, so loading a further page does not
			// cover friends already shown.
			if (friendAdapter.getCount() == 0) {
				pullListView.showLoading(getResources().getString(
						R.string.search_friend_loading));
			}
		}

		@Override
		public final void onRefreshItems(ArrayList<AddFriendInfo> items) {
			friendAdapter.addAll(items);
		}

		@Override
		public final void onFinish() {
			pullListView.onRefreshComplete();
			// After a friend load ends, the list is narrowed to PULL_FROM_START; a() sets
			// Mode.BOTH again on its next refresh.
			pullListView.setMode(Mode.PULL_FROM_START);
			AppUtils.showMessage(SearchActivity.this,
					getResources().getString(R.string.search_friend_finished));

		}

		// The size report is ignored.
		@Override
		public final void getSize(int size) {
		}

		@Override
		public final void onClear() {
			friendAdapter.clearFriends();
		}

		@Override
		public final void onException(String message) {
			// The error replaces the list only when nothing is loaded; with friends shown, the
			// message is dropped.
			if (friendAdapter.getCount() == 0) {
				pullListView.showLoadingMessage(message);
			}
		}

		@Override
		public final void onPageFinish() {
			// An empty page keeps the loading or error view in place; only a list with items hides
			// it.
			if (friendAdapter.getCount() > 0) {
				pullListView.hideLoading();
			}
			pullListView.onRefreshComplete();
		}
	};
	/**
	 * Filled in onCreate before the hot key callback reads widthPixels from it.
	 */
	DisplayMetrics metrics = new DisplayMetrics();

	/**
	 * Receives SearchManager events; onStart sets loading, and onHasMore, onFinish and onError
	 * clear it so the grid's b() may page again.
	 */
	SearchManager.SearchCallback searchListener = new SearchManager.SearchCallback() {

		@Override
		public final void onFirstItem(IVideoItemInfo firstItem) {
			// The header is shown even for a null first item so that the status and no-result text
			// become visible.
			headerView.setVisibility(View.VISIBLE);

			if (firstItem != null) {
				statusText.setText(R.string.search_result_found);
				noResultView.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				// currentVideo is what the play button and the author link act on.
				currentVideo = firstItem;
				showVideoInfo(currentVideo);
			} else {
				resultLayout.setVisibility(View.GONE);
				noResultView.setVisibility(View.VISIBLE);
				statusText.setText(R.string.search_result_empty);
			}

		}

		@Override
		public final void onFinish() {
			loading = false;
			resultGrid.onRefreshComplete();
		}

		@Override
		public final void onError(String error) {
			Dialogs.dismissLoading();
			resultGrid.onRefreshComplete();
			loading = false;
			AppUtils.showMessage(SearchActivity.this, error);
		}

		@Override
		public final void onItem(IVideoItemInfo item) {
			resultAdapter.addItem(item);
		}

		@Override
		public final void onStart() {
			// The blocking dialog appears only for a fresh search with an empty grid; later pages
			// rely on the grid's refresh indicator.
			loading = true;
			if (resultAdapter.getCount() == 0) {
				Dialogs.showLoading(SearchActivity.this, "搜索中");
			}
		}

		@Override
		public final void onHasMore(boolean hasMore) {
			// Once this is false, the grid's next b() ends the refresh with a toast instead of
			// calling loadNextPage.
			hasMorePages = hasMore;
			resultGrid.onRefreshComplete();
			loading  = false;
			Dialogs.dismissLoading();
			if (!hasMorePages) {
				AppUtils.showMessage(SearchActivity.this, "相关视频加载完毕");
			}
			// Debug output only: adapter count, the flag, and the grid's count and child count.
			Logger2.log("nexpag.....", resultAdapter.getCount() + "........"
					+ hasMorePages + "...."
					+ ((HeaderGridView) resultGrid.getRefreshableView())
							.getCount() + "..."
					+ ((HeaderGridView) resultGrid.getRefreshableView())
							.getChildCount());
		}

		@Override
		public final void onClear() {
			resultAdapter.clear();
		}

	};

	/**
	 * Starts true, so a b() that fires before any onHasMore still tries loadNextPage.
	 */
	boolean hasMorePages = true;
	IVideoItemInfo currentVideo;
	PopupWindow menuPopup;

	boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The metrics must be read before the hot key response computes item widths.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setContentView(R.layout.activity_search);
		// Registered before any friend search can start, so no loader event is missed.
		AddFriendLoader.getInstance().setListener(loadListener);
		ImageOptions.Builder options = new ImageOptions.Builder(this,
				"http_video_thumbnail");
		// Each loader gets its own named image cache with the same memory setting, 0.1f.
		options.setMemCacheSizePercent(0.1f);
		thumbnailLoader = new ImageLoader2(this, 512, 288);
		thumbnailLoader.setLoadingImage(R.drawable.loading_video);
		thumbnailLoader.addImageCache(this, options);

		ImageOptions.Builder hoptions = new ImageOptions.Builder(this,
				"http_idol_thumbnail");
		hoptions.setMemCacheSizePercent(0.1f);
		headImageLoader = new ImageLoader2(this, 108, 108);
		headImageLoader.setHeadStyle();
		headImageLoader.setLoadingImage(R.drawable.my_video_user_head_def);
		headImageLoader.addImageCache(this, hoptions);

		suggestionHelper = SearchHistoryStore.getInstance(this);
		backButton = (ImageView) findViewById(R.id.search_back);
		menuButton = (ImageView) findViewById(R.id.search_menu);
		searchInput = (ExtEditText) findViewById(R.id.search_input);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		hotKeyContainer = (LinearLayout) findViewById(R.id.hot_key_container);
		placeholderView = findViewById(R.id.search_placeholder);
		suggestionList = (ListView) findViewById(R.id.search_history_list);
		clearHistoryButton = (Button) findViewById(R.id.clear_history);
		clearHistoryButton.setOnClickListener(this);
		suggestionList.setOnItemClickListener(suggestionClickListener);
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);

		pullListView = (ExtPullListView) findViewById(R.id.friend_list);

		friendAdapter = new FriendAdapter(this, headImageLoader);
		resultContainer = (LinearLayout) findViewById(R.id.video_result_container);
		historyContainer = (LinearLayout) findViewById(R.id.friend_result_container);
		// Only resultContainer is made visible here; each search path later switches between it
		// and historyContainer.
		resultContainer.setVisibility(View.VISIBLE);
		pullListView
				.setAdapter(friendAdapter);
		// BOTH lets a() and b() fire; loadListener.onFinish narrows the mode and a() restores it.
		pullListView.setMode(Mode.BOTH);
		pullListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public final void a() {
						// Acts only while refreshing with historyContainer visible, so the friend
						// list refreshes only in friend mode; logged-out users get the refresh
						// ended and a login prompt.
						if (pullListView.isRefreshing()&&historyContainer.getVisibility()==View.VISIBLE) {
						pullListView.setMode(Mode.BOTH);
							if(UserPrefs.getInstance().isLoggedIn()){
								searchCurrentText();
							}else{
								pullListView.onRefreshComplete();
								promptLogin();
							}
						}
					}

					@Override
					public final void b() {
						if (pullListView.isRefreshing()&&historyContainer.getVisibility()==View.VISIBLE) {
							if(UserPrefs.getInstance().isLoggedIn()){
								// Asks the loader for its next page; results arrive through
								// loadListener.onRefreshItems.
								AddFriendLoader.getInstance().loadNext();
							}else{
								pullListView.onRefreshComplete();
								promptLogin();
							}
							
						}
					}

				});

		// Inflated without a parent; the grid gives it layout params when it is added as the
		// header.
		headerView = LayoutInflater.from(this).inflate(R.layout.search_result_header,
				null);

		resultLayout = headerView.findViewById(R.id.result_video_layout);
		thumbnailView = (ByTurnsImageView) headerView
				.findViewById(R.id.video_thumbnails);

		titleText = (TextView) headerView.findViewById(R.id.video_title);
		durationText = (TextView) headerView
				.findViewById(R.id.video_duration);
		playButton = (ExtButton) headerView.findViewById(R.id.video_play);
		authorText = (TextView) headerView.findViewById(R.id.video_author);
		viewCountText = (TextView) headerView
				.findViewById(R.id.video_view_count);
		dateText = (TextView) headerView.findViewById(R.id.video_date);
		typeText = (TextView) headerView.findViewById(R.id.video_type);
		noResultView = (TextView) headerView.findViewById(R.id.no_result);
		statusText = (TextView) headerView.findViewById(R.id.result_status);

		authorText.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// Opens the user only with a non-empty guid; otherwise a toast is shown.
				if (currentVideo != null
						&& !TextUtils.isEmpty(currentVideo.getGuid())) {
					openUser(currentVideo.getGuid());
				} else {
					Dialogs.showToast(SearchActivity.this, "", "该用户未注册",
						Toast.LENGTH_SHORT);
				}

			}
		});
		playButton.setOnClickListener(this);
		resultGrid = (PullToRefreshGridView) findViewById(R.id.result_grid);
		// The grid only allows PULL_FROM_END; its a() just logs.
		resultGrid.setMode(Mode.PULL_FROM_END);
		((HeaderGridView) resultGrid.getRefreshableView()).addHeaderView(headerView);
		resultGrid
				.setOnRefreshListener(new OnRefreshListener2<HeaderGridView>() {

					@Override
					public void a() {
						Logger2.log(".onPullDownToRefresh..", "onPullDownToRefresh");
					}

					@Override
					public void b() {
						Logger2.log(".onPullUpToRefresh..", "onPullUpToRefresh    刷新"
								+ hasMorePages + "...." + resultGrid.isRefreshing());
						// Without more pages the refresh is ended at once, so the indicator does
						// not keep spinning.
						if (hasMorePages) {
							// The loading flag stops a second loadNextPage while a page is in
							// flight. onHasMore, onFinish and onError clear it.
							if (!loading) {
								loading = true;
								SearchManager.getInstance().loadNextPage();
							}
						} else {
							resultGrid.onRefreshComplete();
							Dialogs.showToast(SearchActivity.this, "", "相关视频加载完毕",
									Toast.LENGTH_SHORT);
						}
					}
				});

		resultGrid
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						Logger2.log("onScrollStateChanged", scrollState+"");
						// Thumbnail work pauses only while flinging on platforms before Ice Cream
						// Sandwich; any other scroll state resumes it.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
								&& !AppUtils.isIceCreamSandwichOrLater()) {
							thumbnailLoader.setPauseWork(true);
						} else {
							thumbnailLoader.setPauseWork(false);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}

				});
		// Hidden until a video search makes it visible.
		resultGrid.setVisibility(View.GONE);
		// Hot keywords load asynchronously. Rows are built only when result is 1 and keywordlist
		// is non-empty, and every entry needs count and word strings. A bad entry throws
		// JSONException before any row is added, so no hot keys appear at all.
		HttpUtil.postAsync("http://api.clipsearch.example/app/openapi/video/getfindwords", new TextResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				try {
					SafeJsonObject jsonResult = new SafeJsonObject(content);
					if(jsonResult.getInt("result")==1){
						JSONArray keys = jsonResult.getJSONArray("keywordlist");
						if(keys!=null&&keys.length()>0){
							List<HotKey> hotKeys = new ArrayList<HotKey>();
							int keyCount = keys.length();
							for(int i=0;i<keyCount;i++){
								JSONObject json=keys.getJSONObject(i);
								HotKey key = new HotKey();
								key.count = json.getString("count");
								key.word = json.getString("word");
								hotKeys.add(key);
							}
							if(hotKeys.size()>0){
								// Lay the hot keys out three per row
								LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								// Rows are ceil(n/3); for example 7 keys give ceil(2.33) = 3 rows,
								// and the last row holds one key.
								int number =(int)Math.ceil(hotKeys.size()/3.0);
								// Each item is a third of the screen minus its 10+10 side margins;
								// for example, at 1080 px each item is 340 px, and 360 px with
								// margins, so three fill the row.
								int itemWidth = metrics.widthPixels/3-20;
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins(10, 10 , 10, 10);
								int lastIndex = hotKeys.size()-1;
								// AppFlags.enabled selects the smaller text size, 16 rather than
								// 34.
								int hotKeyTextSize = AppFlags.enabled?16:34;
								for(int i=0;i<number;i++){
									LinearLayout itemLayout = new LinearLayout(SearchActivity.this);
									itemLayout.setLayoutParams(containerLayoutParams);
									itemLayout.setOrientation(LinearLayout.HORIZONTAL);
									for(int j = 0;j<3;j++){
										// Flat index i*3+j; with 7 keys, row 2 adds index 6 and
										// skips j = 1 and 2 because lastIndex is 6.
										if(i*3+j<=lastIndex){
											TextView hotKeyTextView = new TextView(SearchActivity.this);
											// Captured as final so each view's click listener
											// keeps its own word.
											final String word = hotKeys.get(i*3+j).word;
											hotKeyTextView.setText(word);
											hotKeyTextView.setTextSize(hotKeyTextSize);
											hotKeyTextView.setGravity(Gravity.CENTER);
											hotKeyTextView.setPadding(5, 5, 5, 5);
											hotKeyTextView.setTextColor(getResources().getColor(R.color.hot_key_text));
											hotKeyTextView.setSingleLine(true);
											hotKeyTextView.setLayoutParams(layoutParams);
											hotKeyTextView.setBackgroundResource(R.drawable.search_hository_bg);
											hotKeyTextView.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													searchInput.setText(word);
													if(UserPrefs.getInstance().isLoggedIn()){
														searchInput.setText(word);
														// Logged-in users choose in the action dialog:
														// onConfirm runs a video search and onCancel a
														// friend search; logged-out users go straight to the
														// video search below.
														Dialogs.showActionDialog(SearchActivity.this,
																new Dialogs.ActionCallback() {
																	@Override
																	public void onConfirm() {
																		friendAdapter.clearFriends();
																		
																		historyContainer.setVisibility(View.GONE);
																		resultContainer
																				.setVisibility(View.VISIBLE);

																		String searchText = searchInput.getText()
																				.toString().trim();
																		// For network type 3 only a toast is shown and no
																		// search runs; the friend list has already been
																		// cleared and the containers switched.
																		if (AppUtils.getNetworkType(SearchActivity.this) == 3) {
																			Dialogs.showToast(SearchActivity.this, "",
																				"请检查网络", Toast.LENGTH_SHORT);
																		} else {
																			// Clearing first means onStart sees an empty grid
																			// and shows the dialog, and the header stays hidden
																			// until onFirstItem fills it.
																			resultAdapter.clear();
																			if (suggestionHelper != null) {
																				suggestionHelper.addKeyword(searchText);
																			}
																			if (placeholderView.getVisibility() == View.VISIBLE) {
																				placeholderView.setVisibility(View.GONE);
																			}
																			if (resultAdapter.getCount() == 0) {
																				headerView.setVisibility(View.GONE);
																			}
																			resultGrid.setVisibility(View.VISIBLE);
																			SearchManager.getInstance().search(searchText);
																		}
																	}

																	@Override
																	public void onCancel() {
																		// Friend mode: it shows historyContainer, stores the
																		// keyword and searches friends, or prompts login.
																		friendAdapter.clearFriends();
																		resultContainer
																				.setVisibility(View.GONE);
																		historyContainer
																				.setVisibility(View.VISIBLE);
																		if (suggestionHelper != null) {
																			suggestionHelper.addKeyword(searchInput
																					.getText().toString().trim());
																		}
																		if(UserPrefs.getInstance().isLoggedIn()){
																			searchCurrentText();
																		}else{
																			promptLogin();
																		}
																	}
																});
													}else{
														// Same video search steps as onConfirm above, run
														// without asking.
														friendAdapter.clearFriends();
														
														historyContainer.setVisibility(View.GONE);
														resultContainer
																.setVisibility(View.VISIBLE);

														String searchText = searchInput.getText()
																.toString().trim();
														if (AppUtils.getNetworkType(SearchActivity.this) == 3) {
															Dialogs.showToast(SearchActivity.this, "",
																"请检查网络", Toast.LENGTH_SHORT);
														} else {
															resultAdapter.clear();
															if (suggestionHelper != null) {
																suggestionHelper.addKeyword(searchText);
															}
															if (placeholderView.getVisibility() == View.VISIBLE) {
																placeholderView.setVisibility(View.GONE);
															}
															if (resultAdapter.getCount() == 0) {
																headerView.setVisibility(View.GONE);
															}
															resultGrid.setVisibility(View.VISIBLE);
															SearchManager.getInstance().search(searchText);
														}
														
														
														
													}
													
												}
											});
											itemLayout.addView(hotKeyTextView);
										}
									}
									
									hotKeyContainer.addView(itemLayout);
								}
								
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new BasicNameValuePair("",""));
		// The history list is set from the store here and again only after the clear-history
		// button.
		suggestionAdapter = new HistoryAdapter(this);
		suggestionAdapter.setItems(SearchHistoryStore.getInstance(this)
				.getHistory());
		suggestionList.setAdapter(suggestionAdapter);
		resultAdapter = new ResultAdapter(this, thumbnailLoader,
				new ResultAdapter.ItemClickListener() {

					@Override
					public final void onItemClick(int pos) {
						// The clicked position is looked up in the adapter; a null item shows a
						// message instead of opening anything.
						if (resultAdapter != null) {
							final IVideoItemInfo videoItem = resultAdapter
									.getVideoItem(pos);
							if (videoItem != null) {
								openVideo(videoItem);
							} else {
								AppUtils.showMessage(SearchActivity.this,
										"数据异常");
							}
						}
					}
				});
		resultGrid.setAdapter(resultAdapter);
		// Registered last, after resultAdapter exists, because every search callback uses it.
		SearchManager.getInstance().setCallback(searchListener);

	}

	/**
	 * Starts a friend search with the trimmed input. It is used by the friend paths, the list's
	 * a() and onActivityResult; results return through loadListener.
	 */
	final void searchCurrentText() {
		AddFriendLoader.getInstance().search(
				searchInput.getText().toString().trim());
	}

	LinearLayout resultContainer;
	LinearLayout historyContainer;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-run the friend search for these results
		if (requestCode == 15 && resultCode == 11) {
			searchCurrentText();
		}
		// The second case repeats the search only if the stored action is SHARE, which promptLogin
		// stores before its dialog.
		if (requestCode == 20
				&& resultCode == 20) {
			if(AppConfig.getActionInfo().getAction()==ActionType.SHARE){
				searchCurrentText();
			}
		}
	}

	/**
	 * With video shots, each non-empty shot loads into the next child view via dataIndex, so
	 * blanks leave no gaps; shots {"a","","b"} fill views 0 and 1, and then auto-play starts.
	 * Otherwise one image loads into the view from clearExtraViews, taken from the thumbnail URL
	 * when it has text and from the item itself when it does not.
	 */
	final void showVideoInfo(IVideoItemInfo videoItem) {
		if (videoItem.getExistVideoShots() != null) {
			int dataIndex = 0;
			for (int j = 0; j < videoItem.getVideoShots().length; j++) {
				if (!TextUtils.isEmpty(videoItem.getVideoShots()[j])) {
					thumbnailLoader.loadImage(
							videoItem.getVideoShots()[j],
							thumbnailView.getOrCreateView(dataIndex++));
				}
			}
			thumbnailView.setAutoPlay(true);
		} else {
			if (TextUtils.isEmpty(videoItem.getThumbnail())) {
				thumbnailLoader.loadImage(videoItem,
						thumbnailView.clearExtraViews());
			} else {
				thumbnailLoader.loadImage(videoItem.getThumbnail(),
						thumbnailView.clearExtraViews());
			}
		}

		titleText.setText(videoItem.getTitle());
		dateText.setText(videoItem.getFormattime());
		viewCountText.setText(videoItem.getViewCount());
		typeText.setText(videoItem.getVideoTypes());
		durationText.setText(videoItem.getDurationFormated());
		authorText.setText(videoItem.getAuthor());
	}

	final void promptLogin() {
		// The SHARE action is stored before the dialog so onActivityResult can rerun the friend
		// search for request and result 20; the dialog's button only dismisses it and shows a
		// message.
		AppConfig.setActionInfo(new ActionInfo(ActionType.SHARE,null,-1));
		Dialogs.showConfirmDialog(SearchActivity.this,
				 new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppUtils.showMessage(SearchActivity.this, "请先登录");
                        }
                    });
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_back) {
			onBackPressed();
		} else if (v.getId() == R.id.search_menu) {
			// The menu opens only when the trimmed input is non-empty; otherwise a toast asks for
			// text.
			if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
				// The popup is built once and reused; its listeners read searchInput when clicked,
				// so the current text is always used.
				if (menuPopup == null) {
					View contentView = LayoutInflater.from(SearchActivity.this)
							.inflate(R.layout.search_menu_popup, null);
					// The width is fixed at 200 px; the height wraps its content.
					menuPopup = new PopupWindow(contentView, 200,
							ViewGroup.LayoutParams.WRAP_CONTENT, false);
					// A background drawable goes with setOutsideTouchable so that touches outside
					// the popup dismiss it.
					menuPopup.setBackgroundDrawable(new BitmapDrawable());
					// 设置外部可点击
					menuPopup.setOutsideTouchable(true);
					// 获得焦点
					menuPopup.setFocusable(true);
					// 获取自定义布局中的控件
					contentView.findViewById(R.id.menu_search_video)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									menuPopup.dismiss();
									friendAdapter.clearFriends();
									historyContainer.setVisibility(View.GONE);
									resultContainer.setVisibility(View.VISIBLE);

									String searchText = searchInput.getText()
											.toString().trim();
									if (AppUtils.getNetworkType(SearchActivity.this) == 3) {
										Dialogs.showToast(SearchActivity.this, "",
												"请检查网络", Toast.LENGTH_SHORT);
									} else {
										resultAdapter.clear();
										if (suggestionHelper != null) {
											suggestionHelper.addKeyword(searchText);
										}
										if (placeholderView.getVisibility() == View.VISIBLE) {
											placeholderView.setVisibility(View.GONE);
										}
										if (resultAdapter.getCount() == 0) {
											headerView.setVisibility(View.GONE);
										}
										resultGrid.setVisibility(View.VISIBLE);
										SearchManager.getInstance().search(searchText);
									}

								}
							});
					contentView.findViewById(R.id.menu_search_friend)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									menuPopup.dismiss();
									friendAdapter.clearFriends();
									resultContainer.setVisibility(View.GONE);
									historyContainer.setVisibility(View.VISIBLE);
									if (suggestionHelper != null) {
										suggestionHelper.addKeyword(searchInput
												.getText().toString().trim());
									}
									if(UserPrefs.getInstance().isLoggedIn()){
										searchCurrentText();
									}else{
										promptLogin();
									}
								}
							});
				}
				// Shown only when not already on screen, so repeated taps do not show it twice.
				if (!menuPopup.isShowing()) {
					menuPopup.showAsDropDown(v, 0, -1);
				}
			} else {
				Dialogs.showToast(SearchActivity.this,"","请输入要搜索的内容",Toast.LENGTH_SHORT);
			}

		} else if (v.getId() == R.id.video_play) {
			if (currentVideo != null) {
				openVideo(currentVideo);
			}
		} else if (v.getId() == R.id.clear_history) {
			// The store is cleared first, then the adapter is refilled from it so the list shows
			// the emptied history.
			suggestionHelper.clearHistory();
			suggestionAdapter.setItems(SearchHistoryStore.getInstance(this)
					.getHistory());
		}

	}

	/**
	 * A tapped history entry follows the same flow as a hot key tap: it fills the input, then runs
	 * the video or friend search.
	 */
	private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			final String history = suggestionAdapter.getHistory(pos)
					.getContent();
			// Entries with empty content are ignored.
			if (!TextUtils.isEmpty(history)) {
				searchInput.setText(history);
				if(UserPrefs.getInstance().isLoggedIn()){
					searchInput.setText(history);
					Dialogs.showActionDialog(SearchActivity.this,
							new Dialogs.ActionCallback() {
								@Override
								public void onConfirm() {
									friendAdapter.clearFriends();
									historyContainer.setVisibility(View.GONE);
									resultContainer.setVisibility(View.VISIBLE);

									String searchText = searchInput.getText()
											.toString().trim();
									if (AppUtils.getNetworkType(SearchActivity.this) == 3) {
										Dialogs.showToast(SearchActivity.this, "",
												"请检查网络", Toast.LENGTH_SHORT);
									} else {
										resultAdapter.clear();
										if (suggestionHelper != null) {
											suggestionHelper.addKeyword(searchText);
										}
										if (placeholderView.getVisibility() == View.VISIBLE) {
											placeholderView.setVisibility(View.GONE);
										}
										if (resultAdapter.getCount() == 0) {
											headerView.setVisibility(View.GONE);
										}
										resultGrid.setVisibility(View.VISIBLE);
										SearchManager.getInstance().search(searchText);
									}
								}

								@Override
								public void onCancel() {
									friendAdapter.clearFriends();
									resultContainer
											.setVisibility(View.GONE);
									historyContainer
											.setVisibility(View.VISIBLE);
									if (suggestionHelper != null) {
										suggestionHelper
												.addKeyword(searchInput
														.getText()
														.toString().trim());
									}
									if(UserPrefs.getInstance().isLoggedIn()){
										searchCurrentText();
									}else{
										promptLogin();
									}
								}
							});
				}else{
					friendAdapter.clearFriends();
					
					historyContainer.setVisibility(View.GONE);
					resultContainer
							.setVisibility(View.VISIBLE);

					String searchText = searchInput.getText()
							.toString().trim();
					if (AppUtils.getNetworkType(SearchActivity.this) == 3) {
						Dialogs.showToast(SearchActivity.this, "",
							"请检查网络", Toast.LENGTH_SHORT);
					} else {
						resultAdapter.clear();
						if (suggestionHelper != null) {
							suggestionHelper.addKeyword(searchText);
						}
						if (placeholderView.getVisibility() == View.VISIBLE) {
							placeholderView.setVisibility(View.GONE);
						}
						if (resultAdapter.getCount() == 0) {
							headerView.setVisibility(View.GONE);
						}
						resultGrid.setVisibility(View.VISIBLE);
						SearchManager.getInstance().search(searchText);
					}
				}
				
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onResume() {
		// Resuming lets both loaders run image tasks again after onPause stopped them.
		headImageLoader.setExitTasksEarly(false);
		thumbnailLoader.setExitTasksEarly(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Both loaders are told to end tasks early and write their caches out; onResume undoes the
		// early exit.
		headImageLoader.setExitTasksEarly(true);
		headImageLoader.flushCache();
		thumbnailLoader.setExitTasksEarly(true);
		thumbnailLoader.flushCache();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Caches are closed and both singleton callbacks are cleared so no search or loader event
		// reaches this destroyed activity.
		super.onDestroy();
		headImageLoader.closeCache();
		thumbnailLoader.closeCache();
		SearchManager.getInstance().setCallback(null);
		AddFriendLoader.getInstance().setListener(null);
	}

	/**
	 * Called for a clicked grid item and for the play button with currentVideo.
	 */
	protected abstract void openVideo(IVideoItemInfo videoItem);

	/**
	 * Receives the first video's non-empty guid from the author link.
	 */
	protected abstract void openUser(String guid);

	
}
