/*
 * Shows the message list of type "p" for the signed-in user, the same way as the attention screen
 * but with a CommentContactAdapter. onCreate prepares a 512x288 thumbnail loader, the views and
 * the adapter. It then starts a KXContactHandler request carrying the session id. Items are
 * collected into contacts and passed to the adapter once loading finishes. A failure swaps the
 * spinner for the empty layout, and without a login only a toast is shown.
 */
package com.landerix.kx;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.image.cache.ImageCache;
import com.image.cache.ThumbnailLoader;
import com.rd.account.LoginManager;
import com.rd.model.IContactInfo;
import com.rd.model.IDataLoadInterface;
import com.rd.model.KXContactHandler;
import com.rd.model.MainMessageJsonDataAnalysis;
import com.rd.ui.CircleProgressBar;
import com.landerix.kx.adapters.CommentContactAdapter;

import java.util.ArrayList;

public class MessageCommentActivity extends Activity
{
	/**
	 * Type code that selects comment messages in the request; the attention screen sends "a".
	 */
	private final String messageType = "p";

	private TextView goBackView;

	CircleProgressBar loadingBar;

	ListView listView;

	RelativeLayout emptyLayout;

	private ThumbnailLoader imageLoader;

	/**
	 * Collects items as they are parsed; only its final contents reach the adapter.
	 */
	ArrayList<IContactInfo> contacts;

	private KXContactHandler contactHandler;

	private String sessionId;

	CommentContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_comment);

		ImageCache.ImageConfigBuilder videoImageBuilder = new ImageCache.ImageConfigBuilder(this, "http_video_thumbnail");
		videoImageBuilder.setMemCacheSizePercent(0.1f);
		imageLoader = new ThumbnailLoader(this, 512, 288);
		imageLoader.setLoadingImage(R.drawable.loading_video);
		imageLoader.addImageCache(this, videoImageBuilder);

		goBackView = (TextView) findViewById(R.id.tv_message_comment_goback);
		goBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				MessageCommentActivity.this.finish();
			}
		});
		loadingBar = (CircleProgressBar) findViewById(R.id.pb_message_comment_data_loading);
		listView = (ListView) findViewById(R.id.lv_message_comment_listview);
		adapter = new CommentContactAdapter(this, imageLoader);
		listView.setAdapter(adapter);

		emptyLayout = (RelativeLayout) findViewById(R.id.rl_message_comment_find_friend_layout);

		// getInstance's result is unused; the login check and session id come from static calls.
		LoginManager.getInstance();
		if (LoginManager.isLoggedIn())
		{
			LoginManager.getInstance();
			sessionId = LoginManager.getSessionId();
			contacts = new ArrayList<IContactInfo>();
			// Only created when absent, so a single handler serves this activity instance.
			if (contactHandler == null)
				contactHandler = new KXContactHandler(new MainMessageJsonDataAnalysis("http://api.example/app/index.php/openapi/mutual/getmessagelist", sessionId, messageType));
			contactHandler.onLoadJsonData(new IDataLoadInterface() {

				@Override
				public void onDataLoadFinish()
				{
					// Passes every collected contact to the adapter at once, then hides the
					// spinner and shows the list.
					if (contacts != null)
					{
						adapter.setData(contacts);
						adapter.notifyDataSetChanged();
						loadingBar.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onDataLoadFailed(String failedMessage)
				{
					Log.d("--MessageCommentActivity-->", failedMessage);
					// Runs on the UI thread: hides the spinner and list, and shows the empty
					// layout.
					runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							loadingBar.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onDataItemLoaded(IContactInfo item)
				{
					// Skips null items so the list holds only real contacts.
					if (item != null)
						contacts.add(item);
				}
			});
		}
		else
			Toast.makeText(this, "您尚未登录，请登录", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
