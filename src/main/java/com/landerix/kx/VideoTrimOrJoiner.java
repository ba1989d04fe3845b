/*
 * Uses MobileSlideEditorJni to write the part of an input video between two positions to an output
 * file. startTrim checks the range, prepares a native handle and adds the clip, then runs trimTask
 * on a background executor. That task blocks in startTrimOrJoin while a daemon Timer polls
 * progress every second. Both progress and the final result are posted to the main thread for the
 * listener. cancel stops the native job only while it is running.
 */
package com.landerix.kx;

import android.util.Log;

import com.rd.dialog.AppUtils;
import com.rd.dialog.Logger2;
import com.rd.dialog.TaskExecutor;
import com.landerix.kx.device.AppHelper;

import java.security.InvalidParameterException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频分割或合并工具类
 */
public final class VideoTrimOrJoiner {
	
	private final String tag="MobileVideoTrimOrJoiner";
	private boolean cancelled;
	private String inputPath;
	private String outputPath;
	/** 视频时长 */
	private int duration;
	private boolean keepAudio;
	/** 编辑器接口句柄 */
	private int handle;
	private Timer timer;
	private boolean running;
	private TrimListener listener;
	
	public interface TrimListener{
		void onProgress(int percent);
		void onFinished(boolean succeed);
	}
	
	public final boolean isCancelled(){
		synchronized (this) {
			return cancelled;
		}
	}
	
	private Runnable trimTask=new Runnable() {
		
		@Override
		public void run() {
			timer.schedule(progressTask, 1000, 1000);
			synchronized (VideoTrimOrJoiner.this) {
				running = true;
			}
			//开始执行
			final int ret = MobileSlideEditorJni.startTrimOrJoin(handle, keepAudio, inputPath);
			// A return of zero or less counts as failure and reaches the listener as
			// onFinished(false).
			if (ret <= 0) {
				Log.e(tag, "开始分割或合并时出现错误，ret=" + ret);
			}
			running=false;
			timer.cancel();
			AppHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if(listener!=null){
						listener.onFinished(ret > 0);
					}
				}
			});
		}
	};
	
	
	private TimerTask progressTask=new TimerTask() {
		
		@Override
		public void run() {
		
			final int progress = MobileSlideEditorJni.getProgressForTrimOrJoin(handle, keepAudio);
			AppHelper.runOnMainThread(new Runnable(){
				@Override
				public void run() {
					// Negative progress readings are dropped rather than passed to the listener.
					if(listener!=null && progress>=0){
						listener.onProgress(progress);
					}
				}
			});
		}
	};
	
	private VideoTrimOrJoiner(String inPath){
		this.inputPath=inPath;
		// A daemon Timer is created once per instance, and a cancelled Timer cannot be
		// rescheduled, so each instance carries out a single trim.
		timer=new Timer(true);
	}
	
	/**
	 * 构造视频分割装配对象
	 * @param outPath 输出路径
	 * @param inPath 输入路径
	 * @param duration 输入视频的时长
	 */
	public VideoTrimOrJoiner(String outPath,String inPath, int duration){
		this(inPath);
		this.outputPath=outPath;
		this.duration=duration;
	}

	
	/**
	 * 设置编辑器监听
	 */
	public final void setListener(TrimListener listener){
		this.listener=listener;
	}
	
	/**
	 * 执行视频分割裁剪
	 */
	public final void startTrim(long startPos, long endPos) {
		// Rejects empty or reversed ranges and any end past the duration; with duration 5000,
		// 1000..6000 throws and 1000..4000 passes.
		if(endPos<=startPos || duration<Math.max(startPos,endPos)){
			throw new InvalidParameterException("时间参数错误！");
		}
		cancelled = false;
		keepAudio=true;
		handle = MobileSlideEditorJni.prepareMediaTrimOrJoin(keepAudio,null,null);
		String logInfo = String.format("startTrim called!keep:%b", keepAudio);
		if (AppUtils.isDebuggable()) {
			Log.i(tag, logInfo);
		}
		// 添加视频截取时间信息
		int ret = MobileSlideEditorJni.addMediaTrimOrJoinClip(handle,keepAudio,outputPath,startPos, endPos);
		if (ret <= 0) {
			Log.e(tag, ""+ret);
		}
		// 开始执行剪辑线程
		TaskExecutor.execute(trimTask);
	}

	/**
	 * 终止分割或合并
	 */
	public final void cancel() {
		synchronized (this) {
			cancelled = true;
			// 正在分割或合并中
			if (running) {
				int ret = MobileSlideEditorJni.stopTrimOrJoin(handle, keepAudio);
				Logger2.info(tag, "取消分割时返回值 ret=" + ret);
				running=false;
				timer.cancel();
			}
		}
	}
}
