/*
 * Decodes an image file off the UI thread with size limits of 640 by 960 and shows it in a
 * PhotoView, with a progress bar while it loads. The constructor sets every field before execute.
 * onPreExecute chooses whether the bar or the view is visible, doInBackground decodes, and
 * onPostExecute hides the bar and shows the view. It caches the bitmap under its path, or shows a
 * placeholder drawable when decoding returned null.
 */
package com.rd.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.easemob.util.ImageUtils;
import com.landerix.lib.R;

public final class ImageLoadTask extends AsyncTask {
	private int maxHeight;
	private int maxWidth;
	private String path;
	private PhotoView photoView;
	private ProgressBar progressBar;
	private Context context;

	@Override
	protected final Object doInBackground(Object[] params) {
		Bitmap bitmapObject = ImageUtils.decodeScaleImage(this.path,
				this.maxWidth, this.maxHeight);
		return bitmapObject;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap img = (Bitmap) result;
		super.onPostExecute(img);
		this.progressBar.setVisibility(View.INVISIBLE);
		this.photoView.setVisibility(View.VISIBLE);
		if (img != null) {
			// The cache key is the file path, the same key MessageImageTask uses.
			ImageCache.getInstance().put(path, img);
		} else {
			// fall back to a placeholder image when decoding failed
			img = BitmapFactory.decodeResource(context.getResources(),R.drawable.signin_local_gallry);
		}
		this.photoView.setImageBitmap(img);
	}

	public ImageLoadTask(Context context, String path, PhotoView photoView,
			ProgressBar progressBar) {
		this.context = context;
		this.path = path;
		this.photoView = photoView;
		this.progressBar = progressBar;
		this.maxWidth = 640;
		this.maxHeight = 960;
		return;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		int degree = ImageUtils.readPictureDegree(this.path);
		// Only rotated images hide the view behind the progress bar until decoding ends; unrotated
		// ones show the view at once.
		if (degree != 0) {
			this.progressBar.setVisibility(View.VISIBLE);
			this.photoView.setVisibility(View.INVISIBLE);
		} else {
			this.progressBar.setVisibility(View.INVISIBLE);
			this.photoView.setVisibility(View.VISIBLE);
		}
	}
}
