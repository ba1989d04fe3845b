/*
 * Loads a video message's thumbnail into a list row. doInBackground decodes the file at path with
 * a 120 by 120 limit, or returns null when the file is absent. On success onPostExecute shows and
 * caches the bitmap and makes the view open ShowVideoActivity when tapped. With no bitmap, a
 * failed or received message is fetched again when the network is up, and the adapter is then
 * refreshed.
 */
package com.rd.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VideoMessageBody;
import com.easemob.util.ImageUtils;

import java.io.File;

public final class MessageImageTask extends AsyncTask {
	Activity activity;
	BaseAdapter adapter;
	private ImageView imageView = null;
	EMMessage message;
	String path = null,thumbPath = null;

	@Override
	protected final Object doInBackground(Object[] params) {
		// execute must get six params in this order: path, thumbnail path, ImageView, Activity,
		// EMMessage and BaseAdapter; a wrong type throws ClassCastException here.
		this.path = (String) params[0];
		this.thumbPath = (String) params[1];
		this.imageView = (ImageView) params[2];
		this.activity = (Activity) params[3];
		this.message = (EMMessage) params[4];
		this.adapter = (BaseAdapter) params[5];
		boolean isFileExist = new File(this.path).exists();
		Bitmap img = null;
		if (!isFileExist) {
			return img;
		}
		img = ImageUtils.decodeScaleImage(this.path, 120, 120);
		return img;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap img = (Bitmap) result;
		super.onPostExecute(img);
		if (img != null) {
			this.imageView.setImageBitmap(img);
			ImageCache.getInstance().put(this.path, img);
			this.imageView.setClickable(true);
			// The tag carries the file path, so code that reads the view can tell which image it
			// shows.
			this.imageView.setTag(this.path);
			this.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View arg0) {
					if (MessageImageTask.this.path != null) {
						// The click handler takes the message body as a VideoMessageBody, so it
						// only works for video messages.
						VideoMessageBody imgBody = (VideoMessageBody) MessageImageTask.this.message
								.getBody();
						Intent localIntent = new Intent(
								MessageImageTask.this.activity,
								ShowVideoActivity.class);
						localIntent.putExtra("localpath",
								imgBody.getLocalUrl());
						localIntent.putExtra("secret", imgBody.getSecret());
						localIntent.putExtra("remotepath",
								imgBody.getRemoteUrl());
						if ((MessageImageTask.this.message != null)
								&& (MessageImageTask.this.message.direct == EMMessage.Direct.RECEIVE)
								&& (!MessageImageTask.this.message.isAcked)) {
							// isAcked is set before the ack is sent, so an ack that throws is only
							// printed and is not sent again on the next tap.
							MessageImageTask.this.message.isAcked = true;
							try {
								EMChatManager.getInstance().ackMessageRead(
										MessageImageTask.this.message.getFrom(),
										MessageImageTask.this.message.getMsgId());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						MessageImageTask.this.activity
								.startActivity(localIntent);
					}
					return;
				}
			});
		} else if ((this.message.status == EMMessage.Status.FAIL)
				|| (this.message.direct == EMMessage.Direct.RECEIVE)) {
			if (!MessageUtils.isNetworkAvailable(this.activity)) {
				return;
			}
			// thumbnail is missing locally: fetch the message again, then refresh the list
			new AsyncTask() {
				@Override
				protected final Object doInBackground(Object[] params) {
					EMChatManager.getInstance().asyncFetchMessage(
							MessageImageTask.this.message);
					return null;
				}

				@Override
				protected final void onPostExecute(Object result) {
					// Runs on the UI thread after the fetch, so the list rows are bound again with
					// the fetched message.
					MessageImageTask.this.adapter.notifyDataSetChanged();
				}
			}.execute(new Void[] {});
		}
	}
}
