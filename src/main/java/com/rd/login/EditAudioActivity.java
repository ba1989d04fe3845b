/*
 * Lets the user hold a button to record a short voice clip, preview it, discard it, upload it, or
 * delete the clip already stored on the server. On create, a saved audio URL is downloaded on a
 * background executor, and play and delete are shown once a file path comes back. Pressing the
 * record button starts an AudioRecorder and a HandlerThread that runs countdownTask, which stops
 * recording after about ten one-second ticks; releasing the button stops both early.
 * DeleteAudioCallback writes audioPath, remoteAudioPath, remoteDeleted and the buttons directly,
 * and remoteDeleted decides whether leaving returns RESULT_OK.
 */
package com.rd.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rd.dialog.AppUtils;
import com.rd.dialog.AudioPlayer;
import com.rd.dialog.Dialogs;
import com.rd.dialog.DownloadUtil;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.TaskExecutor;
import com.rd.lib.ui.ExtButton;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.landerix.lib.R;

import java.io.File;

public class EditAudioActivity extends Activity implements View.OnClickListener {
	String audioPath = null;
	String remoteAudioPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_audio);
		remoteDeleted = false;

		findViewById(R.id.back_button).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.edit_audio_title);
		confirmButton = (Button) findViewById(R.id.confirm_button);// 确认按钮,在标题中
		UserPrefs.getInstance();
		// Session state 1 gives the confirm button a different background.
		if (UserPrefs.getSessionState() == 1) {
			confirmButton
					.setBackgroundResource(R.drawable.public_title_sure);
		}
		confirmButton.setOnClickListener(this);
		// Confirm stays hidden until a recording has been made.
		confirmButton.setVisibility(View.INVISIBLE);

		clearButton = findViewById(R.id.clear_button);// /删除已录制或取消
		clearButton.setOnClickListener(this);
		deleteButton = (ExtButton) findViewById(R.id.delete_button);// 删除网络语音
		deleteButton.setOnClickListener(this);
		playButton = (Button) findViewById(R.id.play_button);// 试听语音
		playButton.setOnClickListener(this);
		recordButton = (ExtButton) findViewById(R.id.record_button);// 按住录音
		recordButton.setOnTouchListener(touchListener);
		findViewById(R.id.clear_button).setOnClickListener(this);


		remoteAudioPath = null;

		final String audioUrl = UserPrefs.getInstance().getAudioUrl();
		if (TextUtils.isEmpty(audioUrl)) {
			remoteAudioPath = null;
		} else {
			// 后台下载网络语音,成功后显示试听和删除按钮
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Runs on the executor's thread, so the view changes below are posted with
					// runOnUiThread; an empty result from the download leaves play and delete as
					// the layout sets them.
					remoteAudioPath = DownloadUtil.download(audioUrl);
					if(!TextUtils.isEmpty(remoteAudioPath)) {
						runOnUiThread(new Runnable() {
							public void run() {
								playButton.setVisibility(View.VISIBLE);
								deleteButton.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			});

		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		AudioPlayer.stop();
	}

	/**
	 * Tears down the countdown thread before leaving: removing pending callbacks and quitting the
	 * looper stops further ticks, and nulling handler makes a tick that still runs return at once.
	 */
	public void onBackPressed() {
		dismissWait(false);
		AppUtils.notifyLoginChanged(this);
		if (handler != null && handlerThread != null) {
			handler.removeCallbacks(countdownTask);
			handlerThread.quit();
		}

		countdownTask = null;
		handler = null;
		handlerThread = null;
		AudioPlayer.stop();
		// Only a successful remote delete sets RESULT_OK; otherwise the caller gets the default
		// result.
		if(remoteDeleted){
			setResult(Activity.RESULT_OK);
		}
		super.onBackPressed();
		finish();
	}

	// 监听事件触发
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_button) {
			onBackPressed();
		} else if (id == R.id.confirm_button) {
			// With an existing recording, confirm shows an upload dialog and hands the work to
			// AudioUploadTask on the executor; otherwise it just leaves the screen.
			if(new File(audioPath).exists()){
				Dialogs.showLoading(EditAudioActivity.this, "上传中");
				TaskExecutor.execute(new AudioUploadTask(EditAudioActivity.this));
			}else{
				onBackPressed();
			}
		} else if (id == R.id.delete_button) {
			Dialogs.buildMessageDialog(this, "", "删除网络语音吗?", "确 定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The delete request is sent only after the dialog is confirmed; its
							// reply is handled by DeleteAudioCallback.
							UserSession.deleteMedia(new DeleteAudioCallback(
									EditAudioActivity.this));
						}
					}, " 取 消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, true).show();
		} else if (id == R.id.play_button) {
			// Playback prefers the local recording and falls back to the downloaded remote file;
			// when both paths are empty nothing happens.
			if((TextUtils.isEmpty(audioPath))){
				if((TextUtils.isEmpty(remoteAudioPath))){

				}else{
					File file = new File(remoteAudioPath);
					if (!file.exists() || file.length() == 0) {
						AppUtils.showMessage(EditAudioActivity.this, "没有语音");
					} else {
						AudioPlayer.play(EditAudioActivity.this, remoteAudioPath);
					}
				}
			} else {
				File file = new File(audioPath);
				if (!file.exists() || file.length() == 0) {
					AppUtils.showMessage(EditAudioActivity.this, "没有语音,请录制");
				} else {
					AudioPlayer.play(EditAudioActivity.this, audioPath);
				}
			}
		} else if (id == R.id.clear_button) {
			// Discards only the local take; with audioPath null, play later falls back to the
			// remote file.
			if (!TextUtils.isEmpty(audioPath)) {
				File ff = new File(audioPath);
				if (ff.exists()) {
					ff.delete();
				}
			}
			confirmButton.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.INVISIBLE);
			clearButton.setVisibility(View.INVISIBLE);
			audioPath = null;
		}
	}

	/**
	 * Posts to the UI thread so upload code on a worker thread can close the dialog; toast true
	 * adds an upload-finished message.
	 */
	final void dismissWait(final boolean toast) {
		runOnUiThread(new Runnable() {
			public void run() {
				Dialogs.dismissLoading();
				if (toast)
					AppUtils.showMessageRes(EditAudioActivity.this,
							R.string.upload_finished);
			}
		});
	}

	Button playButton;
	// 删除网络语音
	ExtButton deleteButton;
	// 清除
	private View clearButton;
	// 确认保存
	private Button confirmButton;
	// 添加语音按钮
	private ExtButton recordButton;

	// 语音录制功能及处理

	private Handler handler;
	private HandlerThread handlerThread;
	private boolean recording = false;// 正在录制

	// 10秒后自动停止
	private int countdown = 10;

	/**
	 * Runs on the handler thread. ACTION_DOWN sets countdown to 10 and posts it at once; runs
	 * seeing 10 down to 1 repost after 1000 ms and decrement, and the run seeing 0 stops the
	 * recorder, about ten seconds after the press.
	 */
	private Runnable countdownTask = new Runnable() {
		public void run() {
			if (handler == null || handler == null) {
				return;
			}

			Log.d("倒计时。。。。", countdown + ",,,,");
			// Removing this runnable first keeps at most one tick pending.
			handler.removeCallbacks(this);
			if (countdown > 0) {
				handler.postDelayed(this, 1000);
			} else {
				if (!recording) {
					confirmButton.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.VISIBLE);
				}

				recorder.stopRecording();
			}
			countdown--;
		};
	};

	/**
	 * Wraps one MediaRecorder; startRecording returns false without doing anything if a recorder
	 * already exists.
	 */
	private final class AudioRecorder implements MediaRecorder.OnErrorListener {
		// 录音工具实例
		private MediaRecorder mediaRecorder = null;

		public AudioRecorder() {

		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		public boolean startRecording(String savePath) {
			boolean recording = false;
			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				try {
					// Below API 10 this records 8000 Hz AMR_NB; otherwise 44100 Hz AAC at 160 *
					// 1024 = 163840 bits per second, both in an MPEG_4 container.
					if (Build.VERSION.SDK_INT < 10) {
						mediaRecorder.setAudioSamplingRate(8000);
					} else {
						mediaRecorder.setAudioSamplingRate(44100);
						mediaRecorder.setAudioEncodingBitRate(160 * 1024);
					}
					mediaRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					if (Build.VERSION.SDK_INT < 10) {
						mediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					} else {
						mediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					}
					mediaRecorder.setOnErrorListener(this);
					mediaRecorder.setOutputFile(savePath);
					mediaRecorder.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					mediaRecorder.reset();
					mediaRecorder.release();
					mediaRecorder = null;
					return recording;
				}

				try {
					mediaRecorder.start();
					recording = true;
				} catch (RuntimeException exception) {
					mediaRecorder.reset();
					mediaRecorder.release();
					mediaRecorder = null;
					exception.printStackTrace();
				}

			}

			return recording;
		}

		/**
		 * Returns 0 after stopping and releasing, or -1 when nothing is held; a RuntimeException
		 * from stop, which MediaRecorder throws when no valid data was captured, is swallowed so
		 * release still runs.
		 */
		public int stopRecording() {
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} catch (RuntimeException e) {
				}

				mediaRecorder.release();
				mediaRecorder = null;
				return 0;
			} else {
				return -1;
			}

		}

		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			Log.e("SoundRecorder",
					String.format("MediaRecorder Error:%d", what));
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View arg0, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AudioPlayer.stop();
				countdown = 10;
				recordButton
						.setText(R.string.recording);

				recording = true;
				audioPath = StorageUtil
						.getFilePath("temp_audio_recoder_raw_to_mp3",
								"mp3");
				// A new recorder and a new HandlerThread are created on each press.
				recorder = new AudioRecorder();
				recorder.startRecording(audioPath);

				handlerThread = new HandlerThread("recoderThread");
				handlerThread.start();
				handler = new Handler(handlerThread.getLooper());
				handler.post(countdownTask);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recordButton
						.setText(R.string.hold_to_record);
				handler.removeCallbacks(countdownTask);
				handlerThread.quit();
				// Setting -1 sends a tick that still runs into the stop branch instead of
				// rescheduling; that second stopRecording finds no recorder and returns -1.
				countdown = -1;
				confirmButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.VISIBLE);
				if (!recording) {
					confirmButton.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.VISIBLE);
				}
				recorder.stopRecording();
				recording = false;
				break;
			default:
				recordButton
						.setText(R.string.hold_to_record);
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	};

	AudioRecorder recorder = null;


	/**
	 * Set to true by DeleteAudioCallback and read in onBackPressed.
	 */
	boolean remoteDeleted = false;

}
