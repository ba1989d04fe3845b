/*
 * Renders a slideshow from parcelled moments into a video file, records it in the video list, and
 * then uploads it or hands it to a share target; when the intent extra "from" equals "localvideo"
 * it instead re-shares an existing VideoItem without rendering. For a rendered video, submitShare
 * validates the title and starts prepareVideo, which draws an end-card PNG and calls prepareSlides
 * off the UI thread. The slideView listener's onReady then exports, onExportFinished calls
 * saveVideoRecord, and that either returns or runs checkNetworkAndUpload and shareOrUpload. The
 * flags saved, saveOnly and selectedPlatform, along with videoItem, endCardPath and videoPath,
 * carry state between these steps and callbacks, and the finishing paths leave through
 * returnToMain.
 */
package com.landerix.kx;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.FollowList;
import cn.sharesdk.onekeyshareapi.PlatformItem;
import cn.sharesdk.wechat.friends.Wechat;

import com.rd.image.ImageOptions;
import com.rd.dialog.AppLifecycle;
import com.rd.dialog.AppUtils;
import com.rd.dialog.BitmapHelper;
import com.rd.dialog.Dialogs;
import com.rd.dialog.ErrorLogger;
import com.rd.dialog.FileHelper;
import com.rd.dialog.ImagePicker;
import com.rd.dialog.Logger2;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.StringUtils;
import com.rd.dialog.TaskExecutor;
import com.rd.location.LocationHelper;
import com.rd.activity.EditVideoThemeActvity;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.rd.user.ThirdPartyBinder;
import com.rd.friends.PlatformListAdapter;
import com.rd.friends.PlatformGridAdapter;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.model.VideoPlatform;
import com.rd.ui.ProgressDialog;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.device.FeatureToggle;
import com.landerix.kx.device.ScaledBitmapLoader;
import com.landerix.kx.gallery.GalleryImageFetcher;
import com.landerix.kx.upload.WeiboUploadHandler;
import com.landerix.kx.videolist.VideoListHandler;
import com.landerix.kx.slide.SlideUtils;
import com.landerix.kx.filter.SlideFilterView;
import com.landerix.kx.modal.MediaElement;
import com.landerix.kx.modal.Moment2;
import com.landerix.kx.modal.MixVideoInfo;
import com.landerix.kx.model.AppSettings;
import com.landerix.kx.model.ImageThumbnailIMediaInfo;
import com.landerix.kx.model.Moment;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.slideview.SlidePlaybackView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频保存和分享界面
 */
public class SaveAndShareActivity extends BaseActivity {
	/** 标题栏返回按钮 */
	private ExtButton backButton;

	/** 当前视频 */
	VideoItem videoItem;

	/** 选中的分享平台 */
	private PlatformItem selectedPlatform;

	/** 上传组件 */
	private WeiboUploadHandler uploader;

	/** 描述 */
	private EditText shareContent;

	/** 公开分享 单选按钮 */
	private RadioButton publicShareRadio;

	/** 位置分享 */
	private CheckedTextView locationCheck;

	/** 登录过的平台的列表 */
	private ListView platformList;
	
	/** 平台的网格 */
	GridView simiGridView;
	
	/** 平台的网格适配器 */
	PlatformGridAdapter simiAdapter;
	
	/** 是否开启位置分享 */
	private boolean locationEnabled = false;

	/** 私有分享 单选按钮 */
	private RadioButton privateShareRadio;

	/** 第三方平台的适配器 */
	private PlatformListAdapter platformAdapter;

	/** 标题 */
	private TextView titleView;

	/** 是否来自本地视频 */
	boolean fromLocalVideo;

	/** 是否已保存 */
	private boolean saved;

	/** 仅保存 */
	private boolean saveOnly;

	/** 视频预览 */
	PreviewFrameLayout previewFrame;

	/** 选择的缩略图 */
	private Bitmap pickedBitmap;
	private Bitmap thumbnailBitmap;
	/**
	 * Path of the end-card PNG. submitShare makes a new path on each submit, drawEndCard writes
	 * the file, prepareSlides adds it as the last slide, and onDestroy deletes it.
	 */
	private String endCardPath;
	/** 缩略图加载器 */
	protected GalleryImageFetcher thumbnailGenerator;

	/**
	 * Offscreen filter view, created only when filterIndex is above 0. Its ready callback starts
	 * prepareVideo, and it is paused and resumed together with the activity.
	 */
	private SlideFilterView filterView;
	/**
	 * Renders the slides and exports the video. Its listener is set in initViews and removed in
	 * onDestroy, so callbacks that arrive after destruction no longer reach this screen.
	 */
	private SlidePlaybackView slideView;
	/**
	 * Read from the "mediaElements" bundle. It stays null on the local-video path, where no
	 * rendering happens.
	 */
	private ArrayList<Moment> moments;
	/**
	 * Filter index from the intent, defaulting to 0. A value of 0 skips creating filterView; the
	 * value is also passed to setTimelinePosition.
	 */
	private int filterIndex;
	/**
	 * Output file for the export. onReady sets it, saveVideoRecord stores it as the video URL, and
	 * it is deleted when the export is cancelled.
	 */
	private String videoPath;
	private String locationName;
	/**
	 * Filled only by locationListener. If no fix has arrived, saveVideoRecord stores them as
	 * "0.0".
	 */
	private double longitude;
	private double latitude;
	/**
	 * Written on a background task after a bitmap is picked (request code 3), so it stays null
	 * until that task has saved the file. It is passed to setThumbnail before upload.
	 */
	private String thumbnailPath = null;
	/**
	 * Camera output file chosen in showPhotoSourceDialog and read back when request code 6
	 * returns.
	 */
	File tempPhotoFile;

	private final int requestCodeAlbum = 22;
	private final int requestCodeCapture = 23;
	/**
	 * Target size handed to FileHelper.saveThumbnail for both gallery and camera results.
	 */
	private final int thumbnailWidth = 320;
	private final int thumbnailHeight = 180;

	/**
	 * Up to three "type,path" strings, with "1," marking a video and "0," an image, taken from the
	 * cropped path when one exists. With fewer than three media the trailing entries stay null.
	 * saveVideoRecord stores them as the VideoItem's photos, and shareToWechat builds its shots
	 * from them.
	 */
	private String[] slidePathDescriptors = new String[3];
	/**
	 * Same "type,path" format as slidePathDescriptors, but built in onCreate from
	 * resolvePath(true) without checking for a cropped path.
	 */
	private String[] intentDescriptors = new String[3];

	@Override
	public final String getPageName() {
		return "保存/分享页";
	}

	/** 是否返回主界面 */
	private boolean needGotoMain=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_and_share);
		// ShareSDK has to be initialised before any ShareSDK.getPlatform lookup, such as the one
		// in shareToWechat.
		ShareSDK.initSDK(this);
		
		// Gallery thumbnails are fetched at 160x120, with 10 percent of memory allowed for their
		// cache.
		int imageThumbWidth = 160;
		int imageThumbHeight = 120;
		ImageOptions.Builder options = new ImageOptions.Builder(this, "gallery_thumbnails");
		options.setMemoryCachePercent(0.1f);
		thumbnailGenerator = new GalleryImageFetcher(this, imageThumbWidth, imageThumbHeight);
		thumbnailGenerator.setup();
		thumbnailGenerator.init(this, options);
		
		Intent intent = getIntent();
		// The intent must carry the "from" extra, because equals is called directly on it.
		fromLocalVideo = intent.getStringExtra("from").equals("localvideo");
		previewFrame = (PreviewFrameLayout) findViewById(R.id.rlVideoImportFramePreview);
		previewFrame.setAspectRatio(16.0f / 9.0f);
		thumbnailView = (ImageView) findViewById(R.id.ivThumbnail);
		// 延迟执行，布局完成后才能获得预览的位置和高度
		previewFrame.postDelayed(new Runnable() {
			public void run() {
				// 调整分享内容的高度，使其填满预览下方的空间
				final int[] locationXY = new int[2];
				previewFrame.getLocationOnScreen(locationXY);
				if(locationXY[1]>0){
					final View shareView=findViewById(R.id.share_content_layout);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Example: heightPixels 1920, preview height 608 and top 200 give 1112. The
					// share area's height is replaced only when this is larger, so the area never
					// shrinks.
					int vHeight=dm.heightPixels-previewFrame.getHeight() - locationXY[1];
					if(vHeight>shareView.getHeight())
					shareView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,vHeight));
				}

				if(thumbnailView != null){
					// On the rendered path, the first media of the first moment is decoded on a
					// background thread and handed to thumbnailHandler. On the local path, the
					// fetcher loads the thumbnail for videoItem.
					if(!fromLocalVideo){
						if(moments!=null && moments.size()>0 && moments.get(0).getMediaElements().size()>0){
	                        TaskExecutor.executeBackground(new Runnable() {
	                            @Override
	                            public void run() {
	                                // 用第一个媒体作为预览
	                                MediaElement meScanned = moments.get(0).getMediaElements().get(0);
	                                if(meScanned.isVideo()){
	                                	final int v_width = 320;
	                                	final int v_height = 180;
	                        			// A video source gets a frame loaded at 1500 and scaled to
	                        			// 320x180. Nothing is posted if loading fails.
	                        			Bitmap b = BitmapHelper.scaleBitmap(ScaledBitmapLoader.loadScaledBitmap(meScanned.getMediaFilePath(), 1500), v_width, v_height);
	                        			if (b != null) {
	                        				// Views may only be touched on the main thread, so the
	                        				// bitmap goes through the handler, whose field
	                        				// initialiser ran on the main thread.
	                        				thumbnailHandler.sendMessage(thumbnailHandler.obtainMessage(MSG_LOAD_THUMBNAIL_COMPLETE, b));
	                        			}
	                                }else{
	                                	BitmapFactory.Options opts = new BitmapFactory.Options();
	                                	// inSampleSize 4 decodes at a quarter of each dimension;
	                                	// for example, a 4000x3000 photo decodes to 1000x750.
	                                	opts.inSampleSize = 4;
	                                	opts.outWidth = 320;
	                                	opts.outHeight = 180;
	                                	Bitmap snapshot = BitmapFactory.decodeFile(meScanned.getMediaFilePath(), opts);
	                                	if(snapshot != null){
	                                		thumbnailHandler.sendMessage(thumbnailHandler.obtainMessage(MSG_LOAD_THUMBNAIL_COMPLETE, snapshot));
	                                	}
	                                }
	                            }
	                        });
						}
					}else{
						thumbnailGenerator.loadThumbnail(videoItem, thumbnailView);
					}
				}
			}
		}, 300);
		
		View tvItemDuration = findViewById(R.id.tvItemDuration);
		
		if(fromLocalVideo){
			// videoItem has to be set before initViews, which reads its title into shareContent.
			videoItem = (VideoItem) intent.getParcelableExtra("vItem");
			tvItemDuration.setOnClickListener(onPickClickListener );
			initViews();
		}else{
			// Defaults when an extra is absent: audio times 0, speed 2 and filterIndex 0.
			audioStartTime = intent.getIntExtra("audioStartTime", 0);
			audioEndTime = intent.getIntExtra("audioEndTime", 0);
			audioPath = intent.getStringExtra("audioPath");
			speed = intent.getIntExtra("speed", 2);
			filterIndex = intent.getIntExtra("filterIndex", 0);

			mediaInfos = new ArrayList<ImageThumbnailIMediaInfo>();
			
			Bundle bundle = intent.getBundleExtra("mediaElements");
			tvItemDuration.setOnClickListener(onPickButtonListener);
			
			if (bundle != null) {
				moments = bundle.getParcelableArrayList("parcel");
				int idx = 0;	
				for (final Moment moment : moments) {
					for (final MediaElement mediaElement : moment.getMediaElements()) {
						// The cast requires every element to be a Moment.MediaItem.
						Moment.MediaItem mediaItem = (Moment.MediaItem)mediaElement;
						ImageThumbnailIMediaInfo preViewInfo = new ImageThumbnailIMediaInfo();
						if(mediaItem.isVideo()){
							preViewInfo.setEnabled(false);
						}
						preViewInfo.setPath(mediaItem.getPlayablePath());							
						mediaInfos.add(preViewInfo);
						
						// Only the first three media fill intentDescriptors; idx stops at 3, so
						// later media are skipped.
						if(idx <=2){
							if(mediaItem.isVideo()){
								intentDescriptors[idx] = "1," + mediaItem.resolvePath(true);
							}else{
								intentDescriptors[idx] = "0," + mediaItem.resolvePath(true);
							}								
							idx++;
						}					
					}
				}
				fillMediaDescriptors();
				initViews();
			} else {
				// finish only schedules the close, so the grid and check views below are still set
				// up.
				Logger2.log("SaveAndShareActivity", "MediaElements null!");
				finish();
			}		
		}
		
		simiGridView=(GridView)findViewById(R.id.simi_gridview);
		// Tapping a grid target records it as selectedPlatform and submits immediately.
		simiAdapter=new PlatformGridAdapter(this,itemClickListener );
		simiGridView.setAdapter(simiAdapter);
		conversionCheck = (CheckedTextView) findViewById(R.id.rbConversion);
		weiboCheck= (CheckedTextView) findViewById(R.id.rbatweibo);
		conversionCheck.setOnClickListener(themeClickListener);
		weiboCheck.setOnClickListener(themeClickListener);
		needGotoMain=getIntent().getBooleanExtra("need_goto_main", true);
		// The three sections are shown only when need_goto_main is true.
		setVisibleAnimated(R.id.llSaveContentForShare,needGotoMain, 0);
		setVisibleAnimated(R.id.ll_myshare_layout,needGotoMain, 0);
		setVisibleAnimated(R.id.llShareLayout,needGotoMain, 0);
	
	}

	/** 取前三个媒体的路径描述（"1,"为视频，"0,"为图片） */
	private void fillMediaDescriptors() {
		// idx counts across all moments. The break leaves only the inner loop, but each later
		// inner loop breaks at once. Example: moments holding 2 and 2 media fill slots 0 and 1
		// from the first and slot 2 from the second, and the fourth media hits the break.
		int idx = 0;
		for (final Moment moment : moments) {
			for (final MediaElement mediaElement : moment.getMediaElements()) {
				Moment.MediaItem mediaItem = (Moment.MediaItem)mediaElement;
				if(idx > 2){
					break;
				}
				String path;
				if(mediaItem.hasCropped()){
					path = mediaItem.getCroppedPath();
				}else{
					path = mediaItem.resolvePath(true);
				}
				if(mediaItem.isVideo()){
					slidePathDescriptors[idx] = "1," + path;
				}else{
					slidePathDescriptors[idx] = "0," + path;
				}
				idx++;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (filterView != null) {
			filterView.onActivityPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (filterView != null) {
			filterView.onActivityResume();
		}
		if(platformAdapter != null){
			platformAdapter.resume();
		}
	}

	@Override
	protected void onStop() {
		// Clears the image so the view stops referring to the bitmap while the screen is stopped.
		if (thumbnailBitmap != null) {
			thumbnailView.setImageBitmap(null);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (slideView != null) {
			slideView.setListener(null);
			slideView = null;
		}
		thumbnailView=null;
		if(thumbnailGenerator != null) {
			thumbnailGenerator.close();
			thumbnailGenerator = null;
		}
		videoItem = null;

		// The end card exists only for this render, so its file is removed here.
		AppHelper.deleteFile(endCardPath);
		filterView = null;
		uploader = null;
		
		super.onDestroy();
		
		// pickedBitmap is recycled only after super.onDestroy, and only if it was not already
		// recycled.
		if(pickedBitmap != null && !pickedBitmap.isRecycled()){
			pickedBitmap.recycle();
		}
		pickedBitmap = null;
	}

	@Override
	public void onBackPressed() {
		// Clears any pending share target. backButton is set in initViews, so this relies on
		// initViews having run.
		selectedPlatform = null;
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(backButton.getWindowToken(), 0);
		super.onBackPressed();
	}

	private void initViews() {
		slideView = (SlidePlaybackView) findViewById(R.id.spvSlideView);
		// Every asset in AppHelper.effectFiles is registered with the slide view, in array order.
		for (int i = 0; i < AppHelper.effectFiles.length; i++) {
			slideView.addFilterAsset(AppHelper.effectFiles[i]);
		}
			
		slideView.setListener(slideViewListener);
		slideView.disablePreparePlayback();
		
        // This first request stores only the address. locationListener, started just below, also
        // stores the coordinates.
        AppLifecycle.startLocation(new LocationHelper.LocationCallback() {
			@Override
			public void onLocation(double longitude, double latitude, String address) {
				locationName = address;
				locationCheck.setText(TextUtils.isEmpty(locationName) ? "获取位置信息失败" : locationName);
			}
		});
		// 返回按钮
		backButton = (ExtButton) findViewById(R.id.btnNavigationPrevious);
		backButton.clearCompoundDrawables();
		backButton.setText("");
		backButton.setBackgroundResource(R.drawable.public_title_bar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// 下一步：仅保存
		View next = findViewById(R.id.btnNavigationNext);
		// The local-video path has no "save only" action. Elsewhere Next sets saveOnly and
		// submits.
		if(fromLocalVideo){
			next.setVisibility(View.GONE);
		}else{
			next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveOnly = true;
					submitShare();
				}
			});
		}
		locationCheck = (CheckedTextView) findViewById(R.id.rbEnableLocationShare);
		AppLifecycle.startLocation(locationListener);
		View.OnClickListener locationClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap flips the check. Checked starts location and shows a fetching message;
				// unchecked stops location and shows the tap prompt.
				locationCheck.setChecked(!locationCheck.isChecked());
				locationEnabled = locationCheck.isChecked();
				if (locationCheck.isChecked()) {
					AppLifecycle.startLocation(locationListener);
					locationCheck.setText("获取位置信息中...");
				} else {
					AppLifecycle.stopLocation();
					locationCheck.setText("<点击获取位置信息>");
				}
			}
		};
		
		locationCheck.setOnClickListener(locationClickListener);
		// Unchecking and then calling performClick leaves the box checked, with locationEnabled
		// true and location running, as the starting state.
		locationCheck.setChecked(false);
		locationCheck.performClick();
		
		// 第三方平台的适配器
		platformAdapter = new PlatformListAdapter(this, new PlatformListAdapter.PlatformSelectListener() {
			public void onPlatformSelected(Platform platform) {
				showFollowList(platform);
			}
		});
		platformList = (ListView) findViewById(R.id.gvPlatformList);
		platformList.setAdapter(platformAdapter);
		// 点击平台进行登录或登出
		platformList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A null platform just refreshes the list. A valid login is removed and unbound.
			// Otherwise the stale account is cleared, the adapter is made the listener, and
			// showUser(null) starts a new sign-in.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Platform platform = platformAdapter.getPlatform(position);
				if(platform == null){
					platformAdapter.refresh();
					return;
				}
				if (platform.isAuthValid()) {
					platform.removeAccount(true);
					platformAdapter.refresh();
					
					ThirdPartyBinder.unbindWeibo(platform, null);
				} else {
					platform.removeAccount(true);
					platform.setPlatformActionListener(platformAdapter);
					platform.showUser(null);
				}
			}
		});
		
		shareContent = (EditText) findViewById(R.id.etShareContent);
		// 如果是从本地视频选择进来的
		if(fromLocalVideo){
			shareContent.setText(videoItem.getTitle());
		}else{
			String defaultContent=getIntent().getStringExtra("参与话题..");
			if(!TextUtils.isEmpty(defaultContent))
				shareContent.setText(defaultContent);
			String defaultTitle=getIntent().getStringExtra("title");
			if(!TextUtils.isEmpty(defaultTitle))
				shareContent.append(defaultTitle);
		}
		titleView = (TextView) findViewById(R.id.tvTitle);
		if(fromLocalVideo){
			titleView.setText("分享");
		}else{
			titleView.setText("保存/分享");
		}
		// 公开分享、私有分享的按钮
		publicShareRadio = (RadioButton) findViewById(R.id.rbPublicShare);
		privateShareRadio = (RadioButton) findViewById(R.id.rbPrivateShare);
		// Public is the default. Each listener acts only when its button becomes checked and swaps
		// which sections are visible.
		publicShareRadio.setChecked(true);
		privateShareRadio.setChecked(false);
		publicShareRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					setVisible(R.id.llShares, isChecked);
					setVisible(R.id.rlCompetencePrivate, !isChecked);
					setVisible(R.id.ll_myshare_layout, true);
				}
			}
		});
		
		privateShareRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					setVisible(R.id.llShares, !isChecked);
					setVisible(R.id.rlCompetencePrivate, isChecked);// 显示第三方平台
					setVisible(R.id.ll_myshare_layout, false);
				}
			}
		});
		/** 保存并分享 */
		View myShareLayout = findViewById(R.id.ll_myshare_layout);
		myShareLayout.setBackgroundColor(getResources().getColor(2131099881));
		myShareLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// saveOnly false makes saveVideoRecord go on to checkNetworkAndUpload after the
				// record is saved.
				saveOnly = false;
				submitShare();
			}
		});
		
		uploader = WeiboUploadHandler.getInstance();
		// Puts the cursor at the trimmed length. For "abc  " it lands at 3, which is never past
		// the full text length.
		if (!TextUtils.isEmpty(shareContent.getText())) {
			shareContent.setSelection(shareContent.getText().toString().trim().length());
		}else{
			shareContent.setSelection(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The theme screen answers with result 63. The chosen theme is placed before the existing
		// trimmed text with one space: theme "#x#" and text "hello" give "#x# hello". An empty
		// theme leaves the text unchanged.
		if(resultCode == 63 && requestCode == requestCodeTheme){
			String content = "";
			if(!TextUtils.isEmpty(shareContent.getText())){
				content = shareContent.getText().toString().trim();
			}
			String themeRresult=data.getStringExtra("返回ideotheme");
            if(!TextUtils.isEmpty(themeRresult))
            {
               shareContent.setText(themeRresult.trim()+" "+content);
                shareContent.setSelection(shareContent.getText().toString().trim().length());
            }
            shareContent.requestFocus();
			
		}else if(requestCode == 30){//登录成功后继续
			// Request code 30 submits the sign-in and leaves the screen.
			UserSession.submitSignIn(this);
			returnToMain();
		}
		// Only RESULT_OK reaches these cases: 2 saves a thumbnail from a picked path, 3 shows and
		// saves a picked bitmap, and 6 saves the camera photo.
		if (resultCode == RESULT_OK) {// 选择相册 和 拍照
			String path;
			switch (requestCode) {
			case 2:
				path = ImagePicker.pickPath(this, data);
				if (!TextUtils.isEmpty(path)) {
					FileHelper.saveThumbnail(this, thumbnailWidth, thumbnailHeight, path);
				}
				break;
			case 3:
				try {
					// The bitmap is shown at once and written on a background task, so
					// thumbnailPath stays null until that write runs.
					pickedBitmap = ImagePicker.pickBitmap(data);
					if(pickedBitmap != null){
						thumbnailView.setImageBitmap(pickedBitmap);
						
						TaskExecutor.execute(new Runnable() {
							
							@Override
							public void run() {
								thumbnailPath = FileHelper.createThumbnailPath();
								BitmapHelper.saveBitmap(pickedBitmap, thumbnailPath);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				// A screen rebuilt while the camera ran has no tempPhotoFile; the camera wrote to this same path.
				path = tempPhotoFile != null ? tempPhotoFile.getAbsolutePath() : FileHelper.createPhotoPath();
				FileHelper.saveThumbnail(this, thumbnailWidth, thumbnailHeight, path);
				break;
			default:
				break;
			}
		}
	}

	/** submit the share request
	 */
	protected final void submitShare() {
		// An empty title opens a dialog, and when it closes the keyboard is toggled and the field
		// refocused after 10 ms.
		if (TextUtils.isEmpty(shareContent.getText())) {
			Dialogs.showTitledTwoButtonDialog(this, "保存/分享", "请填入视频标题", "", null, "", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					shareContent.postDelayed(new Runnable() {
						public void run() {
							((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							shareContent.requestFocus();
						}
					}, 10);
				}
			});
		} else if (StringUtils.getByteLength(shareContent.getText().toString()) > 95) {
			Dialogs.showToast(this, "","标题超出95个字节",1000);
		} else {
			// Local videos already exist as files and go straight to the network check; rendered
			// ones are built first.
			if(fromLocalVideo){
				checkNetworkAndUpload();
			}else{

				// Keeps the screen on while rendering. onExportFinished clears the flag.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				// A new end-card path is made on each submit; onDestroy deletes only the last one.
				endCardPath = StorageUtil.createFilePath("end", "png");
				// A filter is needed but not ready, so a 1x1 filter view is added as the first
				// child of the content view, and its ready callback runs prepareVideo. Otherwise
				// prepareVideo runs straight away.
				if (filterIndex > 0 && (filterView == null || !filterView.isReady())) {
					final View content = AppHelper.findContentView(this);
					if(content instanceof ViewGroup){
						final ViewGroup parent = (ViewGroup) content;
						filterView = new SlideFilterView(this, new Runnable() {
							public void run() {
								prepareVideo();						
							}
						});
						filterView.setLayoutParams(new ViewGroup.LayoutParams(1,1));
						parent.addView(filterView, 0);
					}
										
				}else{
					prepareVideo();
				}
				
				// Shows the loading dialog unless the slide view is already prepared, in which
				// case it dismisses it.
				showProgress();				
			}
			com.umeng.aux.aux_2.b(this, saveOnly?"仅保存":"保存并分享");
		}
	}
	
	protected final void prepareVideo(){
		// Runs on a background task. The end card is drawn before prepareSlides because the last
		// slide points at its file.
		TaskExecutor.execute(new Runnable() {					
			public void run() {
				drawEndCard();
				prepareSlides();
			}
		});
	}
	
	protected final void prepareSlides() {
		// The array has one slot more than moments. toArray fills the first slots, and the
		// end-card moment goes in the last: 3 moments give length 4, with index 3 as the end card.
		Moment2[] momentList = new Moment2[moments.size() + 1];
		moments.toArray(momentList);

		// 片尾
		Moment endMoment = new Moment();
		endMoment.getMediaElements().add(new Moment.MediaItem(endCardPath, 0, "0"));

		momentList[momentList.length - 1] = endMoment;
		slideView.setAudioMix(audioPath, audioStartTime, audioEndTime);
		slideView.changeMode(speed);
		slideView.setTimelinePosition(filterIndex);
		
		Intent intent = getIntent();
		// When mix-video tracks are supplied they replace any earlier ones on the slide view.
		Parcelable[] videoTracks = intent.getParcelableArrayExtra("intent_extra_key_mix_videos");
		if(videoTracks != null){
			slideView.clearMixVideos();
			for (int i = 0; i < videoTracks.length; i++) {
				slideView.addMixVideo((MixVideoInfo)videoTracks[i]);
			}
		}
		
		// A refused prepare is only logged: it is refused while a preparation runs, and that one
		// ends in the listener's onReady or onError.
		if (!slideView.prepareWithMoments(momentList, FeatureToggle.getVideoWidth(), FeatureToggle.getVideoHeight(), FeatureToggle.getEncodeBitrate(), FeatureToggle.getEncodeFps())) {
			Log.e("SaveAndShareActivity", "prepareSlides preparing!");
		}
	}

	/**
	 * A network type of 0 shows the "no network" toast and returns. 1 asks before using mobile
	 * data, and only "继续" goes on. 2 proceeds without asking. Any other value does nothing.
	 */
	protected final void checkNetworkAndUpload() {
		int networkType = AppHelper.getNetworkType(this);
		
		if (0 == networkType) {
			Dialogs.showToast(this, "保存/分享","无网络连接,无法分享视频" + (fromLocalVideo?"!":",仅存入本地!"), 0);
			returnToMain();
		}else if (1 == networkType) {
			Dialogs.showTitledTwoButtonDialog(this, "保存/分享", "您现在使用的是移动数据网络，上传需要花费流量，是否继续？", "继续", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					shareOrUpload();
				}
			}, "取消", null);
		}else if (2 == networkType) {
			shareOrUpload();
		}
	}
	
	private void shareToWechat(){
		// Shots come from the stored photo descriptors if present, otherwise from the video, and
		// then from the cache if still missing. The first shot must exist, because index 0 is
		// read.
		String[] photos=videoItem.getPhotos();
		if(photos!=null)
			videoItem.createPhotoShots(photos);//创建微信缩略图
		else
			videoItem.createVideoShots();

		if (videoItem.getVideoShots() == null) 
			videoItem.loadShotsFromCache();
		
		String coverImageUrl = videoItem.getVideoShots()[0];
		String thumbPath=BitmapHelper.getThumbnailPath(getApplicationContext(),coverImageUrl);
		String s0 = videoItem.getTitle("微信分享");
		String s1 = videoItem.getTitle("微信文本");
		String videoUrl=videoItem.getVideoUrl();
		// Errors and cancels show a toast; completion submits the sign-in.
		PlatformActionListener logoutListener = new PlatformActionListener() {

			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Dialogs.showToast(SaveAndShareActivity.this, "", "微信失败",0);
			}

			public void onCancel(Platform arg0, int arg1) {
				Dialogs.showToast(SaveAndShareActivity.this, "", "取消微信分享",0);
			}

			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				UserSession.submitSignIn(SaveAndShareActivity.this);
			}
		};
		
		Platform weixin =ShareSDK .getPlatform(Wechat.NAME);
		weixin.setPlatformActionListener(logoutListener); 
		
		// 设置分享内容
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(s0);
		sp.setText(s1);
		
		//视频的真实路径
		File videoFile= new File(videoUrl);
		// Both the video file and its thumbnail must exist on disk, otherwise a toast is shown and
		// nothing is shared.
		if(!videoFile.exists())
		{
			Dialogs.showToast(this, "", "文件不存在", 0);
			return;
		}
		sp.setShareType(8);
		File thumbFile=new File(thumbPath);
		if(!thumbFile.exists())
		{
			Dialogs.showToast(this, "", "缩略图不存在", 0);
			return;
		}
		sp.setFilePath(videoFile.getPath());
		sp.setImagePath(thumbFile.getPath());
		weixin.share(sp);
	}
	
	/** 上传视频或者分享视频 */
	protected final void shareOrUpload() {
		String videoTitle;
		if(fromLocalVideo){// 更新视频标题
			// For a local video the edited title replaces the old one, or "无标题" if empty. The list
			// store is updated only when the title actually changed.
			videoTitle = videoItem.getTitle();
			videoItem.setTitle(TextUtils.isEmpty(shareContent.getText()) ? "无标题" : shareContent.getText().toString());
			if(!videoTitle.equals(videoItem.getTitle())){
				VideoListHandler.getInstance().updateTitle(videoItem.getId(), videoItem.getTitle());
			}
			fillAuthorInfo();// 为视频加上作者及位置信息
		}
		/** 第三方平台分享 */
		if (privateShareRadio.isChecked()) {
			if (selectedPlatform != null) {
				// A target whose activity class matches this name goes through shareToWechat and
				// then leaves the screen. Any other target gets the file through
				// shareVideoToTarget, using its class and package names.
				if(selectedPlatform.getRes().activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI"))// 微信
				{
					shareToWechat();
					returnToMain();
				}else{
					AppUtils.shareVideoToTarget(this, videoItem.getTitle("分享文件"), videoItem.toString(), selectedPlatform.getRes().activityInfo.name, selectedPlatform.getRes().activityInfo.packageName);
				}
				//清空 选择的分享目标
				selectedPlatform = null;
			}
			else
			{ 
				// With private sharing and no target chosen, the video goes to the Wechat share,
				// and the screen stays open.
				shareToWechat();
			}
		} else {
			if (privateShareRadio.isChecked() && !publicShareRadio.isChecked()) {
				videoItem.setPlatform(VideoPlatform.SIMI);
			} else {
				videoItem.setPlatform(AppSettings.getVideoPlatform());
			}
			videoItem.setThumbnail(thumbnailPath);

			// The upload returns whether it was accepted. Only true leaves the screen; false shows
			// a failure dialog.
			if (uploader.upload(videoItem, TextUtils.isEmpty(shareContent.getText()) ? "" : shareContent.getText().toString())) {
				returnToMain();
			} else {
				Dialogs.showTitledTwoButtonDialog(this, "分享视频", "上传失败！", "返回", null, null, null);
			}
		}
	}

	private void returnToMain(){
		// CLEAR_TOP together with SINGLE_TOP brings back an existing instance of the target
		// instead of stacking a new one.
		Class target = MainActivity.class;
		if (!needGotoMain) {
			target=PreviewVideoActivity.class;
		} 
		Intent intent = new Intent(this, target);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("goto_local",true);
		intent.putExtra("need_goto_main", needGotoMain);
		startActivity(intent);
		if (!needGotoMain) {
			// When returning to the preview screen, the saved video's URL is broadcast, so
			// videoItem must not be null here.
			Intent msg = new Intent("com.rd.kx.action.SAVED");
			msg.putExtra("video_path_key", videoItem.getVideoUrl());
			sendBroadcast(msg);
		}
		finish();
	}
	/**display progress dialog*/
	protected final void showProgress() {
		if(slideView != null){
			if(slideView.isPrepared()){
				Dialogs.dismissLoading();
			}else{
				Dialogs.showLoading(this, "加载中...");
			}
		}
	}
	/**display error dialog*/
	protected final void showSaveError(){
		Dialog dialog = Dialogs.showTitledTwoButtonDialog(this, "保存视频", "保存视频失败！", "返回主页", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				returnToMain();
			}
		}, null, null);
		// The dialog cannot be dismissed, so its only button, which calls returnToMain, is the way
		// out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
	/** 作者及位置信息 **/
	private void fillAuthorInfo() {
		// A logged-in user's name and avatar are used. Otherwise the uploader supplies them, with
		// "秀友" as the fallback name.
		if (UserPrefs.getInstance().isLoggedIn()) {
			videoItem.setAuthor(UserPrefs.getInstance().getUserName());
			videoItem.setHead(UserPrefs.getInstance().getAvstar());
		} else {
			videoItem.setAuthor(uploader.getUserName2("秀友"));
			videoItem.setHead(uploader.getUserIcon2());
		}
		// The address is stored only when location sharing is on; otherwise an empty string is
		// stored.
		videoItem.setLocation(locationEnabled ? locationName : "");
	}
	
	/**
	 * 保存视频的记录
	 */
	protected final void saveVideoRecord()
	{
		if (TextUtils.isEmpty(videoPath)) {
			new RuntimeException("Video path not exists!");
		}
		
		// Builds a new VideoItem that replaces any earlier one, filled from the title, author,
		// location and the exported file.
		videoItem = new VideoItem();
		if(slidePathDescriptors != null){
			videoItem.setPhotos(slidePathDescriptors);
		}
		videoItem.setTitle(TextUtils.isEmpty(shareContent.getText()) ? "标题" : shareContent.getText().toString());
		fillAuthorInfo();
		if (locationEnabled) {
			com.umeng.aux.aux_2.b(this, "打开位置分享");
		}
		videoItem.setVideoUrl(videoPath);
		//视频长度  毫秒
		int duration = AppHelper.getMediaDuration(videoPath);
		videoItem.setDuration(duration);
		videoItem.setLDuration(duration / 1000);
		videoItem.setTime(String.valueOf(System.currentTimeMillis()));
		videoItem.setPubTime(String.valueOf(System.currentTimeMillis()));
		videoItem.setLon(String.valueOf(longitude));
		videoItem.setLat(String.valueOf(latitude));
		videoItem.setDescription("power by kuaixiu!");
		videoItem.setVideoshotTimes(SlidePlaybackView.getSnapshotTimes());
		// saved is set only when the insert succeeds and gives a positive id. Once saved is set, a
		// later onReady skips the export and goes to the network check. Any failure returns to the
		// main screen.
		if (VideoListHandler.getInstance().insertVideo(getApplicationContext(), videoItem) && videoItem.getId() > 0) {
			saved = true;	
			if (saveOnly) {
				if (getIntent().getBooleanExtra("need_goto_main", true)) {
					Dialogs.showToast(this, "",
							"视频已保存,在我的视频可以查看和播放！",
							0);
				}
				returnToMain();
			} else {
				checkNetworkAndUpload();// 检测是否可以上传
			}
		}else{
			returnToMain();
		}
	}

	protected final void showFollowList(Platform platform) {
		// Each selected name is added as "@name " before the existing trimmed text: selections a
		// and b with "hi" give "@a @b hi". A null selection changes nothing.
		FollowList fl = new FollowList();
		fl.setPlatform(platform);
		fl.setAtSelectListener(new FollowList.AtSelectListener() {
			
			public void onSelectFinish(ArrayList<String> selections) {
				if (selections != null) {
					StringBuffer sb = new StringBuffer();
					for(int j=0;j<selections.size();++j){
						sb.append("@"+selections.get(j)+" ");
					}
					if (TextUtils.isEmpty(shareContent.getText())) {
						shareContent.setText(sb.toString());
					} else {
						shareContent.setText(sb.toString() + shareContent.getText().toString().trim());
					}
				}
			}
		});
		fl.show(this, null);
	}
	
	/** 绘制片尾：制作人与版本号 */
	protected final void drawEndCard() {
		InputStream is;
		String credit="";
		try {
			is = this.getAssets().open("end");
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();

			Drawable draw=AppHelper.toDrawable(getApplicationContext(),bm);
			
			int width = 640, height = 360;
			Bitmap canvasBitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
			FileOutputStream fileOutputStream = new FileOutputStream(endCardPath);

			Canvas canvas = new Canvas(canvasBitmap);
			draw.setBounds(0, 0, width, height);


			draw.draw(canvas);

			// The name uses the same fallback as fillAuthorInfo.
			credit="制作人:"+(UserPrefs.getInstance().isLoggedIn() ? UserPrefs.getInstance().getUserName() : uploader.getUserName2("秀友"));

			TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			RectF outerR = new RectF(260, 150, 510, 150);
			textPaint.setTextSize(29);
			textPaint.setColor(Color.WHITE);
			SlideUtils.drawText(canvas, textPaint, outerR, credit,Layout.Alignment.ALIGN_CENTER, TextUtils.TruncateAt.END);

			PackageManager pm = this.getPackageManager();
			String version = null;
			try {
				// If the package lookup fails, version stays null and no version text is drawn.
				PackageInfo appInfo = pm.getPackageInfo(this.getPackageName(), 0);
				version = appInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (!TextUtils.isEmpty(version)) {
				TextPaint textPaint2 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
				RectF outerR2 = new RectF(390, 280, 550, 60);
				textPaint2.setTextSize(15);
				textPaint2.setColor(Color.WHITE);
				SlideUtils.drawText(canvas, textPaint2, outerR2, version, Layout.Alignment.ALIGN_CENTER, TextUtils.TruncateAt.END);
			}

			// 存储图片
	        canvasBitmap.compress(Bitmap.CompressFormat.PNG,0,fileOutputStream);	
	        // The bitmaps are recycled only after compress has written the PNG. PNG is lossless,
	        // so the quality of 0 has no effect.
	        bm.recycle();
	        canvasBitmap.recycle();
	        fileOutputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}			
	}

	/**
	 * audioPath, speed and the audio times come from the intent and are applied to the slide view
	 * in prepareSlides.
	 */
	private String audioPath;
	private int speed;
	
	private int audioStartTime, audioEndTime;
	
	private CheckedTextView conversionCheck,weiboCheck;

	private ArrayList<ImageThumbnailIMediaInfo> mediaInfos;
	/** 缩略图 */
	ImageView thumbnailView ;
	
	/** 选择缩略图来源：相册或拍照 */
	private void showPhotoSourceDialog() {
		// Choice 0 opens the gallery. Any other choice deletes a stale photo file and opens the
		// camera with tempPhotoFile as the output.
		Dialogs.showChoiceDialog(SaveAndShareActivity.this, "", new String[] { "相册", "拍照" },new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){//从相册提取
					ImagePicker.openGallery(SaveAndShareActivity.this);
				}else{//拍照
					tempPhotoFile = new File(FileHelper.createPhotoPath());
					if (tempPhotoFile.exists()) {
						tempPhotoFile.delete();
					}           
					ImagePicker.openCamera(SaveAndShareActivity.this, Uri.fromFile(tempPhotoFile));
				}
			}
		});
	}

	/** 选择图片 **/
	private View.OnClickListener onPickClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showPhotoSourceDialog();
		}
	};
	
	private View.OnClickListener onPickButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			showPhotoSourceDialog();
		}
	};
	
	private final int MSG_LOAD_THUMBNAIL_COMPLETE = 5;
	/**
	 * Shows a decoded thumbnail on the main thread. Messages of any other kind are ignored.
	 */
	Handler thumbnailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_THUMBNAIL_COMPLETE: // 缩略图加载完成
				if(thumbnailView != null){
					thumbnailView.setImageBitmap((Bitmap)msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** 选择主题的请求码 */
	private final int requestCodeTheme = 33;
	private View.OnClickListener themeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			// Only the rbConversion check opens the theme picker; other views fall through to
			// default.
			switch (v.getId()) {
			case R.id.rbConversion:// 主题
				intent = new Intent(SaveAndShareActivity.this,EditVideoThemeActvity.class);
				startActivityForResult(intent, requestCodeTheme);
				overridePendingTransition(0, 0);
				break;
			default:
				break;
			}
		}
	};

	/** 选中平台网格中的分享目标后直接分享 */
	private PlatformGridAdapter.ItemClickListener itemClickListener = new PlatformGridAdapter.ItemClickListener() {
		@Override
		public void onItemClick(PlatformItem item) {
			// shareOrUpload uses selectedPlatform only while private sharing is checked.
			selectedPlatform = item;
			submitShare();
		}
	};

	private LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {
		@Override
		public void onLocation(double lon, double lat, String address) {
			longitude = lon;
			latitude = lat;
			locationName = address;
			locationCheck.setText(TextUtils.isEmpty(locationName) ? "获取位置信息失败" : locationName);
		}
	};

	/** 视频生成过程的回调 */
	private SlidePlaybackView.PlaybackListener slideViewListener = new SlidePlaybackView.PlaybackListener() {
		// cancelled and progressDialog belong to this one listener instance and last across
		// exports.
		boolean cancelled;
		ProgressDialog progressDialog = null;

		@Override
		public void onReady() {
			showProgress();
			videoPath = StorageUtil.createVideoPath();
			Logger2.log("SaveAndShareActivity", "onSlideVideoSave file:" + videoPath);
			if (!saved) {
				slideView.exportVideo(videoPath);
			} else {
				checkNetworkAndUpload();
			}
		}

		@Override
		public void onPrepared() {
		}

		@Override
		public boolean onError(int errorNo, String message) {
			ErrorLogger.report("保存/分享.onError() nErrorNo" + errorNo + message);
			showSaveError();
			return false;
		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onExportStarted() {
			Logger2.log("SaveAndShareActivity", "onSlideVideoSaveStart");
			cancelled = false;
			if (progressDialog == null) {
				progressDialog = Dialogs.showProgressDialog(SaveAndShareActivity.this, "正在生成视频,请稍等...", false, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelled = true;
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
				progressDialog.setProgress(0);
			}
		}

		@Override
		public boolean onProgress(int progress) {
			// The log shows progress out of 100, and each update is also applied to the dialog.
			Logger2.log("SaveAndShareActivity", "onSlideVideoSaving," + progress + "/100");
			if (progressDialog != null) {
				progressDialog.refresh();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setProgress(progress);
			}
			// 返回 false 时中止生成
			return !cancelled;
		}

		@Override
		public void onExportFinished(boolean success, boolean cancel) {
			Logger2.log("SaveAndShareActivity", "onSlideVideoSaved," + success + "/" + cancel);
			if (cancel) {
				AppHelper.deleteFile(videoPath);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (progressDialog != null) {
				progressDialog.refresh();
				progressDialog.setProgress(100);
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (success && !cancel) {
				saveVideoRecord();
			} else if (cancel) {
				Dialogs.showTitledTwoButtonDialog(SaveAndShareActivity.this, "保存/分享", "视频保存已取消!", "", null, "", null);
			} else if (!success && !cancel) {
				ErrorLogger.report("save..onSlideVideoSavedbSuccess:" + success + "..bCancel:" + cancel);
				showSaveError();
			}
		}

		@Override
		public void onProgress(int position, int duration) {
		}
	};
}
