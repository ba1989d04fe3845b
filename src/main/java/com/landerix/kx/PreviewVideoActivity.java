/*
 * Shows a slide-show preview of the photos and videos passed in the launching intent, where the
 * user can pick a colour filter, music and speed, edit freely, or go on to saving. Loading runs as
 * a chain. The player's onPrepared callback calls loadMoments(false), whose background task groups
 * the intent's media into moments, may pick a random track, and calls processMoments.
 * processMoments decodes, scales and optionally filters each photo into temporary JPEG files, then
 * posts loadMoments(true) to hand the moments to the player, and filter changes re-enter the chain
 * through selectFilter and applyFilterAsync. The loading flag and the activity's monitor are
 * shared across threads: waitForLoad clears the flag and waits, and background tasks that stop
 * early call notifyAll.
 */
package com.landerix.kx;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.image.cache.ClassifyEventListener;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.Dialogs;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.ErrorLogger;
import com.rd.util.LogUtil;
import com.rd.lib.ui.ExtButton;
import com.rd.ui.LoadingDialog;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.slide.SlideUtils;
import com.rd.dialog.AppUtils;
import com.landerix.kx.filter.SlideFilterView;
import com.landerix.kx.modal.MediaElement;
import com.landerix.kx.modal.MomentData;
import com.landerix.kx.model.Moment;
import com.landerix.kx.model.MusicInfo;
import com.landerix.kx.model.MusicList;
import com.landerix.kx.slideview.SlidePlaybackView;
import com.landerix.kx.ui.CirclePageIndicator;
import com.landerix.kx.ui.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class PreviewVideoActivity extends BaseActivity {
	protected HorizontalListView filterList;
	protected SlidePlaybackView slidePlayer;
	protected CirclePageIndicator pageIndicator;
	/**
	 * Counts over all moments, rebuilt by updateCounts; photoCount is also the divisor for the
	 * filter progress percentage.
	 */
	protected int photoCount;
	protected int videoCount;
	/**
	 * True when playback should stay paused on the next onResume; loadMoments sets it, and onPause
	 * records whether the user had already paused.
	 */
	protected boolean pausedFlag;
	/**
	 * Photos handled so far by processMoments, reset by selectFilter and at the start of each run.
	 */
	protected int processedCount;
	/**
	 * Gates the discard confirmation in onBackPressed; it starts true when the intent carries no
	 * date and is set by filter, music and edit changes.
	 */
	protected boolean hasUnsavedChanges;
	/**
	 * List position of the last filter whose result was handed to the player; a cancelled filter
	 * run reselects it.
	 */
	protected int filterIndex;
	/**
	 * Set when the user cancels the progress dialog, so a cancelled filter run then reloads the
	 * restored moments.
	 */
	protected boolean cancelRequested;
	String musicPath;
	private ExtButton previousButton;
	private ExtButton nextButton;
	private TextView titleText;
	private ExtButton freeEditButton;
	private ExtButton selectMusicButton;
	private ImageView resumeButton;
	private ImageView restartButton;
	private TextView infoText;
	private TextView dateText;
	private LoadingDialog progressDialog;
	private ImageView speedButton;
	private Dialog errorDialog;
	private SlideFilterView filterView;
	/**
	 * Speed mode cycled through 1, 2 and 3 by changeSpeed, with 2 as normal; it is passed on to
	 * the save screen.
	 */
	private int playbackSpeed=2;
	protected ArrayList<Moment> moments=new ArrayList<Moment>();
	/**
	 * While true, the player's onPrepared callback starts the intent-based load; stopPlayback
	 * clears it.
	 */
	protected boolean autoAdvance=true;
	/**
	 * True while a background load or filter run is in progress; clearing it through waitForLoad
	 * asks that run to stop.
	 */
	private boolean loading;
	/**
	 * Set when onPause interrupted a filter run, so that onResume reloads the moments.
	 */
	private boolean resumeAfterPause;
	/**
	 * Serialises processMoments runs, so two runs never rewrite the moments at the same time.
	 */
	private final Object processLock=new Object();
	/**
	 * Attached to the progress dialog during filter runs: cancelling marks the run as
	 * user-cancelled and stops it through waitForLoad.
	 */
	private DialogInterface.OnCancelListener cancelListener=new DialogInterface.OnCancelListener(){
		public void onCancel(DialogInterface arg0){
			cancelRequested=true;
			PreviewVideoActivity.this.waitForLoad();
		}
	};
	/**
	 * Shows the filter caption with a percentage. For example, 3 of 12 photos gives 25 and the
	 * suffix ",25%"; a percentage of zero shows the caption alone.
	 */
	private final Runnable progressUpdater=new Runnable(){
		public void run(){
			if(progressDialog!=null){
	    		int per1=(int)((float)processedCount/photoCount*100f);
	    		progressDialog.setMessage("应用"+filterList.getSelectedCaption()+(per1==0?"":","+per1+"%"));
	    	}
		}
	};
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_video);
		slidePlayer=(SlidePlaybackView)findViewById(R.id.spvSlideView);
		// Registers every effect asset before any filter can be chosen.
		for(int i=0;i<AppHelper.effectFiles.length;i++)
		{
			slidePlayer.addFilterAsset(AppHelper.effectFiles[i]);
		}
		// Tapping the preview only pauses it; playback resumes through resumeButton.
		slidePlayer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				PreviewVideoActivity.this.pausePlayback();
			}
		});
		slidePlayer.setListener(playbackListener);
		pageIndicator=(CirclePageIndicator)findViewById(R.id.indicator);
		pageIndicator.init();
		nextButton=(ExtButton)findViewById(R.id.btnNavigationNext);
		nextButton.setBackgroundResource(R.drawable.preview_video_save_and_share);
		nextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				openSaveAndShare();
			}
		});
		filterList=(HorizontalListView)findViewById(R.id.lvVideoFilter);
		filterList.setItemLayout(R.layout.video_filter_list_item);
		filterList.addItem(0,R.drawable.preview_video_filter_original,"原图");
		filterList.addItem(9,R.drawable.preview_video_filter_x_process,"优格");
		filterList.addItem(1,R.drawable.preview_video_filter_grayscale,"黑白");
		filterList.addItem(6,R.drawable.preview_video_filter_bluehour,"蓝色时刻");
		filterList.addItem(2,R.drawable.preview_video_filter_sepia,"怀旧");
		filterList.addItem(8,R.drawable.preview_video_filter_rooster,"暖洋洋");
		filterList.addItem(5,R.drawable.preview_video_filter_casino,"古铜色");
		filterList.addItem(3,R.drawable.preview_video_filter_cold,"冷艳");
		filterList.setListener(new HorizontalListView.OnSelectListener(){
			@Override
			public void onSelected(int index,boolean active){
				// Only an active selection applies the filter; the analytics event carries the
				// caption of the selected item.
				if(active){
					selectFilter(index);
					MobclickAgent.onEvent(PreviewVideoActivity.this,"选择滤镜",filterList.getSelectedCaption());
				}
			}

			@Override
			public boolean interceptSelect(boolean dragging){
				// A drag over the filter list stops playback first; true is returned only when
				// stopping threw.
				if(dragging){
					try{
						stopPlayback();
					}catch(Exception e){
						e.printStackTrace();
						return true;
					}
				}
				return false;
			}
		});
		// Starts from the first position, the unfiltered original.
		filterIndex=0;
		filterList.selectPosition(0);
		titleText=(TextView)findViewById(R.id.tvTitle);
		titleText.setText(R.string.activity_label_preview_video);
		previousButton=(ExtButton)findViewById(R.id.btnNavigationPrevious);
		previousButton.setBackgroundResource(R.drawable.public_title_bar_back);
		previousButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				onBackPressed();
			}
		});
		freeEditButton=(ExtButton)findViewById(R.id.btnPreviewVideoFreeEdit);
		freeEditButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				// Request code 20 is handled in onActivityResult, which replaces the moments with
				// the edited ones.
				Intent intent=new Intent();
				intent.setClass(PreviewVideoActivity.this,MomentEditActivity.class);
				Bundle bundle=new Bundle();
				bundle.putParcelableArrayList("photoList",moments);
				bundle.putString("original_music_path", musicPath);
				intent.putExtra("photo",bundle);
				PreviewVideoActivity.this.startActivityForResult(intent,20);
			}
		});
		selectMusicButton=(ExtButton)findViewById(R.id.btnPreviewVideoSelectMusic);
		selectMusicButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Request code 30 returns the chosen track with its start and end times.
				Intent intent=new Intent();
				intent.setClass(PreviewVideoActivity.this,SelectMusicActivity.class);
				intent.putExtra("oldMusic",slidePlayer.getAudioFilePath());
				startActivityForResult(intent,30);
			}
		});
		speedButton=(ImageView)findViewById(R.id.ivPreviewVideoSpeedSetter);
		speedButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				changeSpeed();
			}
		});
		resumeButton=(ImageView)findViewById(R.id.ivDateVideosResume);
		resumeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				resumePlayback();
			}
		});
		restartButton=(ImageView)findViewById(R.id.ivPreviewVideoRestart);
		restartButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				replay();
			}
		});
		infoText=(TextView)findViewById(R.id.tvPreviewVideosInfo);
		dateText=(TextView)findViewById(R.id.tvPreviewVideosDate);
		String date=getIntent().getStringExtra("extra_name_date");
		// A preview without a date counts as custom and unsaved from the start.
		hasUnsavedChanges=TextUtils.isEmpty(date);
		dateText.setText(TextUtils.isEmpty(date)?"自定义":date);
		// The filter view is created on the first selection of a filter other than the original.
		filterView=null;
	}

	protected void onPause(){
		super.onPause();
		if(slidePlayer!=null){
			slidePlayer.onActivityPause();
		}
		// A filter run still in progress is stopped through waitForLoad, and resumeAfterPause
		// makes onResume reload the moments.
		if(loading&&filterList.getSelectedPosition()!=0){
			waitForLoad();
			resumeAfterPause=true;
			pausedFlag=true;
		}else if(slidePlayer.isPrepared()){
			pausedFlag=!slidePlayer.isPlaying();
			pausePlayback();
		}else{
			pausedFlag=true;
		}
		if(filterView!=null){
			filterView.onActivityPause();
		}
		if(pageIndicator!=null){
			pageIndicator.clearAnimation();
			pageIndicator.setVisibility(View.GONE);
			// Cancels the pending hide task together with the indicator.
			pageIndicator.removeCallbacks(hideIndicatorTask);
		}
	}

	protected void onResume(){
		super.onResume();
		if(slidePlayer!=null){
			slidePlayer.onActivityResume();
		}
		if(filterView!=null){
			filterView.onActivityResume();
		}
		// Nothing is started while a load is running; the load chain ends by preparing the player
		// itself.
		if(!loading){
			// When the player reports that a reload is required, the moments are prepared again
			// instead of simply resuming.
			if(SlidePlaybackView.isReloadRequired()){
				stopPlayback();
				slidePlayer.markUnprepared();
				loadMoments(true);
			}else if(!pausedFlag){
				startPlayback();
			}
		}
		// Reloads the moments after a filter run was interrupted in onPause.
		if(resumeAfterPause){
			loadMoments(true);
			resumeAfterPause=false;
		}
	}

	@Override
	public void onBackPressed(){
		if(hasUnsavedChanges){
			Dialogs.showTitledTwoButtonDialog(PreviewVideoActivity.this,"预览视频","您要放弃当前视频吗?","放弃",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					finish();
				}
			},"取消",null);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy(){
		// Stops any running load before the player is released, because the background tasks call
		// into slidePlayer.
		waitForLoad();
		if(slidePlayer!=null){
			slidePlayer.stopPlayback();
			slidePlayer.release();
			slidePlayer=null;
		}
		if(errorDialog!=null){
			errorDialog=null;
		}
		// Deletes temporary files by name prefix; kxp_scaled_ and kxp_filter_ match the names that
		// saveBitmap builds.
		SlideUtils.deleteFilesWithPrefix("kxp_filter_");
		SlideUtils.deleteFilesWithPrefix("end");
		SlideUtils.deleteFilesWithPrefix("kxp_croped");
		SlideUtils.deleteFilesWithPrefix("kxp_scaled");
		super.onDestroy();
	}
	
    /**
     * Clears loading to ask a running task to stop, then waits up to two seconds on the activity's
     * monitor for its notifyAll. wait releases the monitor, so the task can enter its synchronized
     * block. If nothing is loading, it returns at once.
     */
    private void waitForLoad(){
		synchronized(this){
			if(loading){
				 loading=false;
				try{
					wait(2000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}
	}

	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		try{
			// Cancelled or empty results leave the preview unchanged.
			if(resultCode!=RESULT_OK||data==null){
				return;
			}
			// Result from SelectMusicActivity: playback restarts with the new track mixed between
			// the returned start and end times.
			if(requestCode==30){
				musicPath=data.getExtras().getString("musicPath");
				int aStartTime=data.getExtras().getInt("startTime");
				int aEndTime=data.getExtras().getInt("endTime");
				stopPlayback();
				slidePlayer.setAudioMix(musicPath,aStartTime,aEndTime);
				String musicName=data.getExtras().getString("musicName");
				selectMusicButton.setText(musicName);
				pausedFlag=true;
				startPlayback();
				hasUnsavedChanges=true;
			}else if(requestCode==20){
				Bundle momentsBundle=data.getBundleExtra("moments");
				if(momentsBundle!=null){
					ArrayList<Moment> list=momentsBundle.getParcelableArrayList("momentParcel");
					// A missing or empty list keeps the current moments.
					if(list!=null&&list.size()>0){
						moments.clear();
						for(Moment moment:list){
							moments.add((Moment)moment);
						}
						updateCounts(true);
						pausedFlag=true;
						hasUnsavedChanges=true;
						stopPlayback();
						int filterIndex=filterList.getSelectedPosition();
						selectFilter(filterIndex);
					}
				}else{
					// Without a moments bundle, playback resumes on the next onResume.
					pausedFlag=false;
				}
			}
		}catch(Exception e){
			// Any failure, such as result extras missing, ends in the error dialog.
			ErrorLogger.log(e);
			showErrorDialog();
		}
	}

	/**
	 * Recounts photos and videos across all moments and clears each moment's layout name. With
	 * report set, it logs the total media count. Otherwise it shows a toast when the photo count
	 * changed and some photos remain; for example, 10 before and 8 after processMoments dropped
	 * two undecodable images.
	 */
	private void updateCounts(boolean report){
		int oldPhotoCount=photoCount;
		videoCount=photoCount=0;
		int total=0;
		for(Moment moment:moments){
			photoCount+=moment.countPhotos();
			videoCount+=moment.countVideos();
			total+=moment.getMediaElements().size();
			moment.setMomentLayoutName(null);
		}
		if(report){
			MobclickAgent.onEvent(PreviewVideoActivity.this,"选择媒体数量",Integer.toString(total));
		}else{
			if(oldPhotoCount!=photoCount){
				if(photoCount>0){
					Dialogs.showToast(PreviewVideoActivity.this,"","部分图片无法加载，已忽略！",Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * With thenPlay true, it hands the current moments to the player on the calling thread, sized
	 * to the screen, then ends the load and wakes any waitForLoad caller. With false, a background
	 * task builds the moments from the intent and processes them unfiltered, which later posts the
	 * true case.
	 */
	protected final void loadMoments(final boolean thenPlay){
		showLoading();
		loading=true;
		cancelRequested=false;
		if(thenPlay){
			MomentData[] photos=new MomentData[moments.size()];
			File root=new File(StorageUtil.getRootPath());
			if(!root.exists()){
				// A missing storage root is only logged; preparation still goes ahead.
				ErrorLogger.logError(String.format("Rd root path:%s,not exists",StorageUtil.getRootPath()));
			}
			moments.toArray(photos);
			slidePlayer.prepareWithMoments(photos,AppUtils.getDisplayMetrics().widthPixels,AppUtils.getDisplayMetrics().heightPixels,0,0);
			loading=false;
			cancelRequested=false;
			// Counts again without reporting, so photos dropped during processing raise the toast.
			updateCounts(false);
			// Remembers the position whose result is now loaded, for rollback after a cancelled
			// filter run.
			filterIndex=filterList.getSelectedPosition();
			infoText.setText(String.format("图片:%d,视频:%d",photoCount,videoCount));
			synchronized(PreviewVideoActivity.this){
				PreviewVideoActivity.this.notifyAll();
			}
			if(progressDialog!=null){
				// The loading dialog is cancelable only when no media remains.
				progressDialog.setCancelable(videoCount+photoCount==0);
			}
		}else{
			TaskExecutor.execute(new Runnable(){
				@Override
				public void run(){
					// The bundle's lists are passed together to groupByTimeOfDay; without a
					// bundle, the current moments are kept.
					Bundle bundle=getIntent().getBundleExtra("photes");
					boolean auto=getIntent().getBooleanExtra("auto",false);
					ArrayList<String> paths=bundle!=null?bundle.getStringArrayList("paths"):null;
					ArrayList<String> dataTakens=bundle!=null?bundle.getStringArrayList("dataTakens"):null;// 拍摄时间
					ArrayList<Integer> rotates=bundle!=null?bundle.getIntegerArrayList("rotates"):null;
					ArrayList<Integer> medisTypes=bundle!=null?bundle.getIntegerArrayList("isVideos"):null;// 媒体类型
					ArrayList<String> WHs=bundle!=null?bundle.getStringArrayList("WHs"):null;// 长宽
					ArrayList<Integer> durations=bundle!=null?bundle.getIntegerArrayList("durations"):null;// 持续
					LogUtil.log("PreviewVideoActivity","paths"+paths);
					LogUtil.log("PreviewVideoActivity","dataTakens"+dataTakens);
					LogUtil.log("PreviewVideoActivity","rotates"+rotates);
					LogUtil.log("PreviewVideoActivity","isVideos"+medisTypes);
					LogUtil.log("PreviewVideoActivity","WHs"+WHs);
					LogUtil.log("PreviewVideoActivity","durations"+durations);
					if(bundle!=null){
						// Date and location are used only for automatic previews; otherwise empty
						// strings are passed.
						String date=auto?getIntent().getStringExtra("extra_name_date"):"";
						String location=auto?getIntent().getStringExtra("extra_name_location"):"";
						moments=Moment.groupByTimeOfDay(paths,dataTakens,rotates,medisTypes,WHs,durations,auto,date,location);
					}
					updateCounts(true);
					MusicList targetMusic=new MusicList();
					targetMusic.load(PreviewVideoActivity.this);
					Random random=new Random(SystemClock.uptimeMillis());
					// If waitForLoad cleared loading in the meantime, the waiter is woken and no
					// processing starts.
					if(!loading){
						synchronized(PreviewVideoActivity.this){
							PreviewVideoActivity.this.notifyAll();
						}
					}else{
						// A random track from the loaded music list becomes the audio, set with
						// start and end times of 0.
						if(targetMusic.size()>0){
							musicPath=((MusicInfo)targetMusic.get(random.nextInt(targetMusic.size()))).getPath();
							slidePlayer.setAudioMix(musicPath,0,0);
						}
						// Index 0 writes scaled copies of photos that have no snapshot yet,
						// without a filter.
						processMoments(0);
					}
				}
			});
		}
		// Set on the calling thread at once, before any background task finishes.
		pausedFlag=true;
	}

	/**
	 * Dismisses any loading dialog and shows one error dialog, whose button or cancel finishes the
	 * activity; later calls only dismiss the loading dialog. It returns false, which onError
	 * passes back to the player.
	 */
	protected final boolean showErrorDialog(){
		Dialogs.dismissLoading();
		progressDialog=null;
		if(errorDialog==null){
			errorDialog=Dialogs.showTitledTwoButtonDialog(PreviewVideoActivity.this,"快秀","无法预览视频，无媒体内容或加载媒体失败！","返回",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					finish();
				}
			},null,null);
			errorDialog.setCanceledOnTouchOutside(false);
			errorDialog.setOnCancelListener(new Dialog.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0){
					finish();
				}
			});
		}
		return false;
	}

	/**
	 * Passes the moments, audio range, speed and filter position to the save screen, plus a topic
	 * extra forwarded unchanged from the launching intent.
	 */
	protected final void openSaveAndShare(){
		Intent intent=new Intent();
		intent.setClass(PreviewVideoActivity.this,SaveAndShareActivity.class);
		Bundle data=new Bundle();
		data.putParcelableArrayList("parcel",moments);
		intent.putExtra("from","previewvideo");// 从预览视频页面过来
		intent.putExtra("audioPath",slidePlayer.getAudioFilePath());
		intent.putExtra("audioStartTime",slidePlayer.getAudioStartPosition());
		intent.putExtra("audioEndTime",slidePlayer.getAudioEndPosition());
		intent.putExtra("mediaElements",data);
		intent.putExtra("speed",playbackSpeed);
		intent.putExtra("filterIndex",filterList.getSelectedPosition());
		intent.putExtra("参与话题..",getIntent().getStringExtra("参与话题.."));
		PreviewVideoActivity.this.startActivity(intent);
	}
	private final SlidePlaybackView.PlaybackListener playbackListener=new SlidePlaybackView.PlaybackListener(){
		// Once the player is ready, showLoading dismisses the dialog for a prepared player and
		// playback starts.
		public void onReady(){
			restartPlayback();
		}

		public void onPrepared(){
			// Starts the intent-based load only while autoAdvance is still set.
			if(autoAdvance){
				loadMoments(false);
			}
		}

		public boolean onError(int what,String detail){
			ErrorLogger.logError("-预览界面-播放器错误->"+what+"...strErrInfo_"+detail);
			return showErrorDialog();
		}

		public boolean onProgress(int arg0){
			return true;
		}

		public void onExportFinished(boolean succeed,boolean userCanceled){
		}

		// Shows the indicator at the current page and hides it two seconds after the last page
		// change.
		public void onProgress(int page,int pageCount){
			pageIndicator.setPageCount(pageCount);
			pageIndicator.setCurrentPage(page);
			pageIndicator.setVisibility(View.VISIBLE);
			pageIndicator.setAnimation(AnimationUtils.loadAnimation(PreviewVideoActivity.this.getApplicationContext(),R.anim.alpha_in));
			pageIndicator.removeCallbacks(hideIndicatorTask);
			pageIndicator.postDelayed(hideIndicatorTask,2000);
			MobclickAgent.onEvent(PreviewVideoActivity.this,"滑动预览");
		}

		public void onExportStarted(){
		}

		@Override
		public void onCompleted(){
			updateControls();
		}
	};
	final Runnable hideIndicatorTask=new Runnable(){
		@Override
		public void run(){
			pageIndicator.setAnimation(AnimationUtils.loadAnimation(PreviewVideoActivity.this.getApplicationContext(),R.anim.alpha_out));
			pageIndicator.setVisibility(View.GONE);
		}
	};

	protected final void restartPlayback(){
		showLoading();
		startPlayback();
	}

	/**
	 * A prepared player needs no dialog, so any loading dialog is dismissed. Otherwise a loading
	 * dialog is shown and kept in progressDialog for later progress and cancel updates.
	 */
	private void showLoading(){
		if(slidePlayer!=null){
			if(slidePlayer.isPrepared()){
				Dialogs.dismissLoading();
				progressDialog=null;
			}else{
				progressDialog=Dialogs.showLoadingDialog(PreviewVideoActivity.this,"加载中...",false,null);
				progressDialog.setMessage("加载中...");
			}
		}
	}

	@Override
	public final String getPageName(){
		return "预览视频页";
	}

	protected final void updateControls(){
		if(slidePlayer!=null){
			// The buttons are hidden only while the player is playing and not completed. Otherwise
			// they follow isPrepared, so a prepared player that is paused, stopped or finished
			// shows them.
			boolean display=!slidePlayer.isCompleted()&&slidePlayer.isPlaying()?false:slidePlayer.isPrepared();
			restartButton.setVisibility(display?View.VISIBLE:View.GONE);
			resumeButton.setVisibility(display?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * Cycles the speed 2 to 3 to 1 to 2 on each tap, updating the icon and showing a toast. A
	 * prepared player is stopped and restarted so the new mode takes effect; otherwise only the
	 * mode is set.
	 */
	protected final void changeSpeed(){
		playbackSpeed++;
		if(playbackSpeed>3){
			playbackSpeed=1;
		}
		LogUtil.log("PreviewVideoActivity","Speed:"+playbackSpeed);
		if(playbackSpeed==1){
			speedButton.setBackgroundResource(R.drawable.preview_video_video_speed_slow);
			MobclickAgent.onEvent(PreviewVideoActivity.this,"慢速预览");
			Dialogs.showToast(PreviewVideoActivity.this,"","慢速预览",Toast.LENGTH_SHORT);
		}else if(playbackSpeed==2){
			speedButton.setBackgroundResource(R.drawable.preview_video_video_speed_normal);
			Dialogs.showToast(PreviewVideoActivity.this,"","普通预览",Toast.LENGTH_SHORT);
		}else if(playbackSpeed==3){
			speedButton.setBackgroundResource(R.drawable.preview_video_video_speed_fast);
			MobclickAgent.onEvent(PreviewVideoActivity.this,"快速预览");
			Dialogs.showToast(PreviewVideoActivity.this,"","快速预览",Toast.LENGTH_SHORT);
		}
		if(slidePlayer.isPrepared()){
			stopPlayback();
			slidePlayer.changeMode(playbackSpeed);
			startPlayback();
		}else{
			slidePlayer.changeMode(playbackSpeed);
		}
	}

	protected final void resumePlayback(){
		startPlayback();
	}

	private void startPlayback(){
		slidePlayer.start();
		updateControls();
	}

	protected final void pausePlayback(){
		if(slidePlayer.isPlaying()){
			slidePlayer.pause();
			updateControls();
		}
	}

	protected final void replay(){
		slidePlayer.stopPlayback();
		slidePlayer.start();
		updateControls();
		MobclickAgent.onEvent(PreviewVideoActivity.this,"预览视频-重播");
	}

	/**
	 * Clears autoAdvance, so a later onPrepared does not start the intent-based load again.
	 */
	protected final void stopPlayback(){
		slidePlayer.stopPlayback();
		updateControls();
		autoAdvance=false;
	}

	/**
	 * Marks the player unprepared and shows loading before reprocessing all photos for the given
	 * index. Index 0 is processed at once. Any other index needs the off-screen filter view,
	 * created as a 1x1 child at the back of the content view, which calls applyFilterAsync once it
	 * is ready.
	 */
	protected final void selectFilter(final int index){
		slidePlayer.markUnprepared();
		updateControls();
		showLoading();
		processedCount=0;
		if(index>0){
			// Shows the filter caption straight away, before any photo is done.
			runOnUiThread(progressUpdater);
			if(filterView!=null&&filterView.isReady()){
				applyFilterAsync(index);
			}else{
				View decorView=AppHelper.findContentView(this);
				if(decorView instanceof ViewGroup){
					ViewGroup group=(ViewGroup)decorView;
					filterView=new SlideFilterView(this,new Runnable(){
						@Override
						public void run(){
							applyFilterAsync(index);
						}
					});
					filterView.setLayoutParams(new ViewGroup.LayoutParams(1,1));
					group.addView(filterView,0);
				}
			}
			hasUnsavedChanges=true;
		}else{
			applyFilterAsync(0);
		}
	}

	/**
	 * Sets loading before the background run starts, so a cancel or pause can stop it.
	 */
	protected final void applyFilterAsync(final int index){
		loading=true;
		cancelRequested=false;
		if(filterView!=null){
			filterView.setStrength(index);
		}
		TaskExecutor.execute(new Runnable(){
			@Override
			public void run(){
				processMoments(index);
			}
		});
	}

	/**
	 * Decodes each photo at about screen size and writes a scaled JPEG snapshot. For a filter
	 * index it also writes a filtered copy that becomes the slide's final path. Null, undecodable
	 * and failed photos are removed from their moment, and videos are skipped.
	 */
	protected final void processMoments(int index){
		// Holds the processing lock for the whole run. A filter run, meaning any index other than 0, keeps
		// copies of the moments so cancellation can put them back.
		synchronized(processLock){
			processedCount=0;
			ArrayList<String> createdPaths=new ArrayList<String>();
			ArrayList<String> filteredPaths=new ArrayList<String>();
			ArrayList<Moment> backup;
			if(index!=0){
				// copies to restore if the filter run is cancelled
				backup=new ArrayList<Moment>();
				for(Moment moment:moments){
					backup.add(new Moment(moment));
				}
				if(progressDialog!=null){
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(cancelListener);
				}
			}else{
				backup=null;
			}
			slidePlayer.setTimelinePosition(index);
			for(Moment moment:moments){
				for(int pos=0;pos<moment.getMediaElements().size();pos++){
					MediaElement element=moment.getMediaElements().get(pos);
					if(element==null){
						// pos-- keeps the loop on the element that moved into the freed slot.
						moment.getMediaElements().remove(pos--);
						continue;
					}
					if(element.isVideo()){
						continue;
					}
					System.gc();
					Moment.MediaItem slide=(Moment.MediaItem)element;
					// Without a filter, a photo already scaled once reuses its snapshot and is
					// counted as done.
					if(slide.hasSnapshot()&&index==0){
						slide.setUseOriginal(true);
						processedCount++;
						continue;
					}
					BitmapFactory.Options options=new BitmapFactory.Options();
					// Reads only the dimensions; a file that reports no size is dropped.
					options.inJustDecodeBounds=true;
					BitmapFactory.decodeFile(slide.getPlayablePath(),options);
					if(options.outWidth<=0||options.outHeight<=0){
						moment.getMediaElements().remove(pos--);
						continue;
					}
					// The second bounds-only decode shows the width that the chosen sample size
					// really gives. For example, a width of 4000 with sample size 3 expects 1333,
					// but the decoder uses the power of two 2 and reports 2000, so the size
					// becomes 4.
					int sourceWidth=options.outWidth;
					options.inSampleSize=ClassifyEventListener.calculateInSampleSize(options,AppUtils.getDisplayMetrics().widthPixels,AppUtils.getDisplayMetrics().heightPixels);
					BitmapFactory.decodeFile(slide.getPlayablePath(),options);
					// bump the sample size when the decoder rounded it down
					if(options.outWidth>sourceWidth/options.inSampleSize){
						options.inSampleSize=options.inSampleSize+1;
					}
					options.inJustDecodeBounds=false;
					Bitmap bitmap=BitmapFactory.decodeFile(slide.getPlayablePath(),options);
					// Rotation is applied only in unfiltered runs to photos with no snapshot yet;
					// the rotated bitmap is what saveBitmap stores as the snapshot.
					if(bitmap!=null&&slide.getRotate()!=0&&index==0&&!slide.hasSnapshot()){
						Matrix matrix=new Matrix();
						matrix.postRotate(slide.getRotate());
						Bitmap rotated=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
						bitmap.recycle();
						bitmap=rotated;
					}
					LogUtil.log("PreviewVideoActivity","Decode bitmap w:"+options.outWidth+"h:"+options.outHeight);
					try{
						if(bitmap==null){
							moment.getMediaElements().remove(pos--);
							continue;
						}
						// The scaled snapshot is written in unfiltered runs, and in filter runs
						// when a photo has no snapshot yet.
						if(index==0||!slide.hasSnapshot()){
							saveBitmap(0,slide,bitmap,null);
						}
						System.gc();
						// Only when filterBitmap reports success is a filtered file saved and
						// recorded in createdPaths for rollback.
						if(index>0&&filterView.filterBitmap(bitmap)){
							createdPaths.add(saveBitmap(index,slide,bitmap,filteredPaths));
							LogUtil.log("PreviewVideoActivity","Apply filter bitmap filter id:"+index+",path:"+slide.getMediaFilePath());
						}
					}catch(Exception e){
						// A failure on one photo is logged and the loop moves on; the bitmap is
						// recycled either way.
						e.printStackTrace();
					}finally{
						if(bitmap!=null){
							bitmap.recycle();
						}
					}
					// Filter runs report progress to the dialog; unfiltered runs only log it.
					if(index>0){
						processedCount++;
						runOnUiThread(progressUpdater);
					}else{
						LogUtil.log("PreviewVideoActivity","Process slide filter index:"+(++processedCount)+",max:"+photoCount);
					}
					// Checked after every photo, under the monitor shared with waitForLoad. During
					// a filter run, a cleared loading flag restores the copied moments and deletes
					// the filtered files made so far. It then reselects the previous filter,
					// reloads if the user cancelled, and wakes the waiter.
					synchronized(this){
						if(!loading&&backup!=null){
							LogUtil.log("PreviewVideoActivity","Moment cancel load!");
							moments=backup;
							for(String path:createdPaths){
								AppHelper.deleteFile(path);
							}
							createdPaths.clear();
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									filterList.selectPosition(filterIndex);
									if(cancelRequested){
										loadMoments(true);
									}
								}
							});
							notifyAll();
							return;
						}
					}
				}
			}
			// On completion the new filtered files stay in use, and the paths returned by
			// replaceFinalPath are deleted.
			createdPaths.clear();
			for(String path:filteredPaths){
				AppHelper.deleteFile(path);
			}
			filteredPaths.clear();
			// loading still being set means no cancel arrived; posting through the view runs the
			// reload on the UI thread.
			if(slidePlayer!=null&&loading){
				slidePlayer.post(new Runnable(){
					@Override
					public void run(){
						loadMoments(true);
					}
				});
			}
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 95, named from the sum of the two hash codes. Index 0
	 * records the file as the slide's snapshot with its size; other indexes make it the slide's
	 * final path and collect the returned path for deletion. Errors are swallowed, and the built
	 * path is returned, or null if building it failed.
	 */
	private static String saveBitmap(int index,Moment.MediaItem slide,Bitmap bitmap,ArrayList<String> filteredPaths){
		String path=null;
		try{
			int unique=bitmap.hashCode()+slide.hashCode();
			String prefix=(index==0?"kxp_scaled_"+unique:"kxp_filter_"+unique);
			path=StorageUtil.buildFilePath(prefix,"jpg");
			FileOutputStream output=new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG,95,output);
			output.close();
			if(index==0){
				slide.setSnapshot(path,bitmap.getWidth(),bitmap.getHeight());
			}else{
				filteredPaths.add(slide.replaceFinalPath(path,bitmap.getWidth(),bitmap.getHeight()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return path;
	}
}
