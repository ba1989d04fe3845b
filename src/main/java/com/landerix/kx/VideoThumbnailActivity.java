/*
 * Lets the user pick a frame of a local video as its cover image. A TextureViewPlayer previews the
 * video, and the range seek bar's listener stores the chosen time in startPosition and seeks the
 * player there. The right-hand button captures that frame on a background task. The video path and
 * duration come from intent extras, and the seek bar receives the video source only after the
 * player reports it is prepared. On back, a non-empty captured path is returned to the caller in
 * the result intent.
 */
package com.landerix.kx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.rd.dialog.AppUtils;
import com.rd.dialog.Dialogs;
import com.rd.dialog.Logger2;
import com.rd.dialog.TaskExecutor;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.thumbnail.VideoThumbSuperRangeSeekBar;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.player.TextureViewPlayer;
import com.landerix.thumbnail.ExtVideoThumbnailSuperRangSeekBar;

public class VideoThumbnailActivity extends BaseActivity {

	VideoItem videoItem;
	
	ExtVideoThumbnailSuperRangSeekBar rangeSeekBar;
	
	/**播放对象*/
	TextureViewPlayer player;
	/**用于布局外部视频预览框*/
	private PreviewFrameLayout previewFrame;
	/** 截取缩略图的起始位置 */
	long startPosition = 0;
	/** 截图文件的地址 */
	String outputPath=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_thumbnail);
		videoItem = new VideoItem();
		Intent i = getIntent();
		videoItem.setVideoUrl(i.getStringExtra("设置封面.本地路径"));
		// Duration falls back to 0 ms when the extra is missing.
		videoItem.setDuration(i.getLongExtra("设置封面...视频持续时间ms", 0));
		
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoThumbnailActivity.this.onBackPressed();
			}
		});

		((TextView) findViewById(R.id.title)).setText("设置封面");

		ExtButton eb = (ExtButton) findViewById(R.id.right);
		eb.setTextColor(this.getResources().getColor(2131099657));
		eb.setText("完成");
		eb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		
		eb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 截取缩略图
				Dialogs.showLoading(VideoThumbnailActivity.this, "生成...");
				
				TaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						
						// Runs off the UI thread, with startPosition narrowed to int milliseconds;
						// an empty path means capture failed, and both outcomes switch back to the
						// UI thread to close the loading dialog.
						outputPath = VideoItem.makeShotFile(videoItem.getVideoUrl(), (int)startPosition);
						if(TextUtils.isEmpty(outputPath)){
							runOnUiThread(new Runnable(){
	
								@Override
								public void run() {
									Dialogs.dismissLoading();
									
									AppUtils.showMessage(VideoThumbnailActivity.this, "截取缩略图失败");
								}
								
							});
						}else{
							runOnUiThread(new Runnable(){
	
								@Override
								public void run() {
									Dialogs.dismissLoading();
									
									// Leaving through onBackPressed is what puts outputPath into
									// the activity result.
									VideoThumbnailActivity.this.onBackPressed();
								}
								
							});
						}
					}
				});
			}
		});
		
		//预览区
		previewFrame = (PreviewFrameLayout) findViewById(R.id.rlVideoImportFramePreview);
		previewFrame.setAspectRatio(1);
		
		//选择区
		rangeSeekBar = (ExtVideoThumbnailSuperRangSeekBar) findViewById(R.id.m_superRangeSeekBar);
		rangeSeekBar.pauseRange();
		rangeSeekBar.resumeRange();
		
		// 1. 隐藏边缘阴影
		rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
				
		// 2. 监听拖动事件
		rangeSeekBar.setRangeListener(rangeListener);
				
		// 3.1 播放器
		player = (TextureViewPlayer) findViewById(R.id.vvMain);
		player.setPlayerListener(new TextureViewPlayer.PlayerListener() {
			
			@Override
			public void onSeekComplete() {
				
			}
			
			@Override
			public void onPrepared(TextureViewPlayer mp) {
				player.seekTo(0);
				//设置视频源
				rangeSeekBar.setVideoSource(videoItem.getVideoUrl(), videoItem.getDuration());
			}
			
			@Override
			public void onPlayingChanged(boolean playing) {
				
			}
			
			@Override
			public boolean onError(int what, int extra) {
				// Returning true marks the error as handled once the user has been told the
				// preview is unavailable.
				Dialogs.showToast(VideoThumbnailActivity.this, "", "暂时无法预览，请重试！", 0);
				return true;
			}
			
			@Override
			public void onCompletion() {
				Logger2.info("--播放器--->", "播放完成");
			}

			@Override
			public void onFullScreenChanged(boolean isFull) {
				//横竖屏方向切换
			}

			@Override
			public void onBufferingUpdate(TextureViewPlayer mp, int percent) {
				
			}
		});
		player.setDataSource(videoItem.getVideoUrl());
	}

	@Override
	protected final String getPageName() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		player.release();
		player = null;
	}

	@Override
	public void onBackPressed() {
		//返回缩略图地址
		if(!TextUtils.isEmpty(outputPath)){
			Intent i = new Intent();
			i.putExtra("data", outputPath);
			// The caller reads the path from the data extra under result code 0x38.
			setResult(0x38, i);
		}
		super.onBackPressed();
	}
	

	private VideoThumbSuperRangeSeekBar.RangeListener rangeListener = new VideoThumbSuperRangeSeekBar.RangeListener() {
		
		@Override
		public void onTouchEnd(long timeInMillis) {
			// Both the end of a drag and every progress change update the capture time, so the
			// captured frame is the last position the seek bar reported.
			startPosition = timeInMillis;
			
			//设置截图的开始时间值
			player.seekTo((int)timeInMillis);
		}
		
		@Override
		public void onProgressChanged(long timeInMillis) {
			startPosition = timeInMillis;
			
			//设置截图的开始时间值
			player.seekTo((int)timeInMillis);
		}
	}; 
	
	
}
