/*
 * Shows the message list of type "a" for the signed-in user. onCreate sets up a video-thumbnail
 * loader, the ContactAdapter and the views, then asks a KXContactHandler to load the list with the
 * session id. Items arrive one by one into contacts, and on finish the whole list goes to the
 * adapter and replaces the spinner. On failure the empty layout is shown instead. Without a login
 * only a toast appears and no request is made.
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
import com.landerix.kx.adapters.ContactAdapter;

import java.util.ArrayList;

public class MessageAttentionActivity extends Activity
{
	/**
	 * Type code sent with the request; the comment screen sends "p" to the same endpoint.
	 */
	private final String messageType = "a";

	private TextView goBackView;

	CircleProgressBar loadingBar;

	ListView listView;

	RelativeLayout emptyLayout;

	private ThumbnailLoader imageLoader;

	/**
	 * Filled by onDataItemLoaded and handed whole to the adapter in onDataLoadFinish.
	 */
	ArrayList<IContactInfo> contacts;

	private KXContactHandler contactHandler;

	private String sessionId;

	ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_attention);

		ImageCache.ImageConfigBuilder videoImageBuilder = new ImageCache.ImageConfigBuilder(this, "http_video_thumbnail");
		videoImageBuilder.setMemCacheSizePercent(0.1f);
		imageLoader = new ThumbnailLoader(this, 512, 288);
		imageLoader.setLoadingImage(R.drawable.loading_video);
		imageLoader.addImageCache(this, videoImageBuilder);

		goBackView = (TextView) findViewById(R.id.tv_message_attention_goback);
		goBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				MessageAttentionActivity.this.finish();
			}
		});
		loadingBar = (CircleProgressBar) findViewById(R.id.pb_message_attention_data_loading);
		listView = (ListView) findViewById(R.id.lv_message_attention_listview);
		adapter = new ContactAdapter(this, imageLoader);
		listView.setAdapter(adapter);

		emptyLayout = (RelativeLayout) findViewById(R.id.rl_message_attention_find_friend_layout);

		// The returned instance is discarded; isLoggedIn and getSessionId are called statically.
		LoginManager.getInstance();
		if (LoginManager.isLoggedIn())
		{
			LoginManager.getInstance();
			sessionId = LoginManager.getSessionId();
			contacts = new ArrayList<IContactInfo>();
			// Built once per activity instance, with the session id and type code fixed at
			// creation.
			if (contactHandler == null)
				contactHandler = new KXContactHandler(new MainMessageJsonDataAnalysis("http://api.example/app/index.php/openapi/mutual/getmessagelist", sessionId, messageType));
			contactHandler.onLoadJsonData(new IDataLoadInterface() {

				@Override
				public void onDataLoadFinish()
				{
					// Shows the list only after all items have been gathered, even when none
					// arrived.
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
					Log.d("--MessageAttentionActivity-->", failedMessage);
					// The view changes are posted to the UI thread: spinner and list hidden, empty
					// layout shown.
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
					// Null items are dropped, so the adapter never receives them.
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
