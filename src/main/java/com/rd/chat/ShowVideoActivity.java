/*
 * Plays a video from the localpath or remotepath intent extras, prefers a local file that still
 * exists, and closes when neither source can be used.
 */
package com.rd.chat;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import com.landerix.lib.R;

import java.io.File;

/**
 * Plays a chat message's video: the local file when it is on the device, else the remote address.
 */
public class ShowVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_video_activity);
		String localPath = getIntent().getStringExtra("localpath");
		String remotePath = getIntent().getStringExtra("remotepath");
		VideoView videoView = (VideoView) findViewById(R.id.show_video_view);
		// A local path whose file is gone falls through to the remote address.
		if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
			videoView.setVideoPath(localPath);
		} else if (!TextUtils.isEmpty(remotePath)) {
			videoView.setVideoURI(Uri.parse(remotePath));
		} else {
			// With no source at all, the screen closes before start is ever called.
			finish();
			return;
		}
		videoView.start();
	}
}
