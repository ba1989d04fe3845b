/*
 * Groups the device's media by day and lists each day with up to four thumbnails, photo and video
 * counts, its date and its location. Tapping a day's play button opens PreviewVideoActivity for
 * that day. Grouping runs as a TaskExecutor background task that also queues each day on a
 * GeoLocationLoader. onFinish hands the groups to the adapter, and each located callback refreshes
 * the list on the UI thread. The thumbnail fetcher pauses during flings and exits tasks early
 * while the screen is paused; onDestroy closes it and stops the loader. A received topic extra is
 * passed on to the preview.
 */
package com.landerix.kx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.image.ImageOptions;
import com.rd.dialog.TaskExecutor;
import com.rd.gallery.Media;
import com.rd.gallery.ThumbnailProvider;
import com.rd.gallery.VideoObject;
import com.rd.lib.ui.ExtButton;
import com.landerix.kx.ui.RotateImageView;
import com.landerix.kx.device.UserSession;
import com.landerix.kx.gallery.GalleryImageFetcher;
import com.landerix.kx.model.PhotoDayGroup;
import com.landerix.kx.model.PhotoGrouper;

import java.util.ArrayList;
import java.util.List;

public class DateVideosPreviewActivity extends BaseActivity
{

	private ListView listView;
	protected PreviewAdapter adapter;
	protected GalleryImageFetcher thumbnailLoader;
	private ExtButton backButton;
	private String topic;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_videos_preview);
		
		topic=getIntent().getStringExtra("参与话题..");
		adapter = new PreviewAdapter();

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("预览");
		
		//隐藏掉下一个按钮
		View btnNavigationNext = findViewById(R.id.btnNavigationNext);
		btnNavigationNext.setVisibility(View.INVISIBLE);

		listView = (ListView) findViewById(R.id.lvPreviewVideoList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Only a fling pauses thumbnail work; touch scrolling and idle resume it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				{
					thumbnailLoader.setPauseWork(true);
				}
				else
				{
					thumbnailLoader.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		backButton = (ExtButton) findViewById(R.id.btnNavigationPrevious);
		backButton.clearCompoundDrawables();
		backButton.setBackgroundResource(R.drawable.public_title_bar_back);// 使用自定义返回按钮
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder(this, "gallery_thumbnails_new");
		imageOptionsBuilder.setMemCacheSizePercent(0.1f);
		// Thumbnails are fetched at 512 by 288 into a cache given 0.1 as its memory cache size
		// fraction.
		thumbnailLoader = new GalleryImageFetcher(this, 512, 288);
		thumbnailLoader.init();
		thumbnailLoader.addImageCache(this, imageOptionsBuilder);
		dateLoader=new GeoLocationLoader();
		TaskExecutor.executeBackground(new TaskExecutor.ProgressTask()
		{
			private ArrayList<PhotoDayGroup> groups;

			@Override
			public void doInBackground()
			{
				groups = new ArrayList<PhotoDayGroup>();
				PhotoGrouper.groupPhotosByDay(DateVideosPreviewActivity.this, groups,UserSession.getInstance().getMomentSize());
				for (PhotoDayGroup day : groups)
				{
					try
					{
						
						// Both checks matter because onDestroy nulls these fields while the
						// background task may still be running. A failure to queue one day is
						// swallowed, and the remaining days still queue.
						if(dateLoader!=null && adapter!=null )
						{
							dateLoader.enqueue(day,loadListener);
							
						}
					}
					catch (Exception e)
					{
					}
				}
			}

			@Override
			public void onFinish()
			{
				// adapter is null if the screen was destroyed first, and then the groups are
				// dropped; otherwise they become the list's data. The local reference is cleared
				// either way.
				if (adapter != null)
				{
					adapter.setItems(groups);
					adapter.notifyDataSetChanged();
				}
				
				groups = null;
			}
		});
	}
	
	GeoLocationLoader dateLoader;
	/**
	 * Initialized when the activity is constructed, so it is set before the background task passes
	 * it to enqueue.
	 */
	GeoLocationLoader.Callback loadListener=new GeoLocationLoader.Callback()
	{
		@Override
		public void onLocated()
		{
			// The refresh is posted to the UI thread whatever thread reports the location. It is
			// skipped once onDestroy has cleared adapter.
			runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	};
	
	@Override
	protected void onPause()
	{
		// Tasks are told to exit early while the screen is paused, and onResume turns this off
		// again.
		thumbnailLoader.setExitTasksEarly(true);
		thumbnailLoader.flushCache();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		thumbnailLoader.setExitTasksEarly(false);
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		if (thumbnailLoader != null)
		{
			thumbnailLoader.closeCache();
			thumbnailLoader = null;
		}
		
		if(dateLoader!=null)
		{
			dateLoader.stop();
			dateLoader=null;
		}
		
		// Clearing items makes getCount return 0 for anything still bound to the adapter.
		if (adapter != null)
		{
			adapter.setItems(null);
			adapter = null;
		}
		super.onDestroy();
		topic=null;
	}

	final class PreviewAdapter extends BaseAdapter
	{
		private List<PhotoDayGroup> items;
		
		@Override
		public int getCount()
		{
			// Returns 0 before onFinish sets the groups and after onDestroy clears them.
			return items != null ? items.size() : 0;
		}

		public void setItems(List<PhotoDayGroup> items)
		{
			this.items = items;
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row has id 0.
			return 0;
		}
		
		@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				// Recycled rows are reused, so each call sets every view in the row again,
				// including empty slots and the location text.
				if (convertView == null)
				{
					convertView = getLayoutInflater().inflate(R.layout.preview_video_list_view_item, null);
				}
				
				TextView tvPreviewVideosListPicCount = (TextView) convertView.findViewById(R.id.tvPreviewVideosListPicCount);
				tvPreviewVideosListPicCount.setText(items.get(position).countPhotos()+"");

				TextView tvPreviewVideosListVidCount = (TextView) convertView.findViewById(R.id.tvPreviewVideosListVidCount);
				tvPreviewVideosListVidCount.setText(items.get(position).countVideos()+"");

				ExtButton ivDateVideosPlay = (ExtButton) convertView.findViewById(R.id.ivDateVideosPlay);
				ivDateVideosPlay.setClickInterval(2500);
				ivDateVideosPlay.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The group is looked up at click time from the captured position.
						startPreview(items.get(position));
					}
				});

				ImageView ivDateVideosPreviewRecycler = (ImageView) convertView
						.findViewById(R.id.ivDateVideosPreviewRecycler);
				ivDateVideosPreviewRecycler.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onRecycleClick();
					}
				});

				// Slot one always loads the first media, so each group needs at least one entry.
				// Slots two to four load null when the day has fewer items. For example, a day
				// with two media fills slots one and two and clears three and four.
				RotateImageView ivPreviewVideoList4img1 = (RotateImageView) convertView
						.findViewById(R.id.ivPreviewVideoList4img1);
				RotateImageView ivPreviewVideoList4img2 = (RotateImageView) convertView
						.findViewById(R.id.ivPreviewVideoList4img2);
				RotateImageView ivPreviewVideoList4img3 = (RotateImageView) convertView
						.findViewById(R.id.ivPreviewVideoList4img3);
				RotateImageView ivPreviewVideoList4img4 = (RotateImageView) convertView
						.findViewById(R.id.ivPreviewVideoList4img4);
				// 拿到4张 不论视频 照片
				thumbnailLoader.loadImage(items.get(position).getPhotos().get(0), ivPreviewVideoList4img1);
				//如果不足四张 不显示
				if (items.get(position).getPhotos().size() > 1)
				{
					thumbnailLoader.loadImage(items.get(position).getPhotos().get(1), ivPreviewVideoList4img2);
				}
				else
				{
					thumbnailLoader.loadImage(null, ivPreviewVideoList4img2);
				}
				if (items.get(position).getPhotos().size() > 2)
				{
					thumbnailLoader.loadImage(items.get(position).getPhotos().get(2), ivPreviewVideoList4img3);
				}
				else
				{
					thumbnailLoader.loadImage(null, ivPreviewVideoList4img3);
				}
				if (items.get(position).getPhotos().size() > 3)
				{// 三张以上的才显示
					thumbnailLoader.loadImage(items.get(position).getPhotos().get(3), ivPreviewVideoList4img4);
				}
				else
				{
					thumbnailLoader.loadImage(null, ivPreviewVideoList4img4);
				}
				View pbPreviewVideosLoading = convertView.findViewById(R.id.pbPreviewVideosLoading);
				TextView tvPreviewVideosLoading = (TextView) convertView.findViewById(R.id.tvPreviewVideosLoading);
				TextView tvPreviewVideosDate = (TextView) convertView.findViewById(R.id.tvPreviewVideosDate);
				TextView tvPreviewVideosInfo = (TextView) convertView.findViewById(R.id.tvPreviewVideosInfo);

				tvPreviewVideosDate.setText(items.get(position).formatDate());
				
				
				// Resolved rows hide both the spinner and the loading text; unresolved rows show
				// the spinner.
				if (items.get(position).isLocationResolved())
				{
					pbPreviewVideosLoading.setVisibility(View.GONE);
					tvPreviewVideosLoading.setVisibility(View.GONE);
				}
				else
				{
					pbPreviewVideosLoading.setVisibility(View.VISIBLE);
				}

				
				
				// A null or empty location sets empty text, so a recycled row does not keep a
				// previous day's address.
				if (!TextUtils.isEmpty(items.get(position).getLocation()))
				{
					tvPreviewVideosInfo.setText(items.get(position).getLocation());// 显示地址
				}
				else
				{
					tvPreviewVideosInfo.setText("");
				}
				return convertView; 
			}
	}

	protected static void onRecycleClick()
	{
	}

	/**
	 * Builds six parallel lists with one entry per media in the same order, so index i in each
	 * list describes the same item. For example, a photo 1920 wide and 1080 high, rotated 90, adds
	 * its path, its date taken as a string, 90, 0, "1920-1080" and 0. A VideoObject adds 1 to
	 * isVideos, and a ThumbnailProvider adds its duration cast to int.
	 */
	protected final void startPreview(PhotoDayGroup data)
	{
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> dataTakens = new ArrayList<String>();
		ArrayList<Integer> rotates = new ArrayList<Integer>();
		ArrayList<Integer> isVideos = new ArrayList<Integer>();
		ArrayList<String> whs = new ArrayList<String>();
		ArrayList<Integer> durations = new ArrayList<Integer>();
		for (Media m : data.getPhotos())
		{
			paths.add(m.getPath());
			dataTakens.add(String.valueOf(m.getDateTaken()));
			rotates.add(m.getRotation());
			isVideos.add(m instanceof VideoObject ? 1 : 0);
			whs.add(m.getWidth()+"-"+m.getHeight());
			durations.add(m instanceof ThumbnailProvider ? (int)((ThumbnailProvider)m).getDuration() : 0);
		}
		Intent i = new Intent();
		i.setClass(DateVideosPreviewActivity.this, PreviewVideoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putStringArrayList("paths", paths);
		mBundle.putStringArrayList("dataTakens", dataTakens);
		mBundle.putIntegerArrayList("rotates", rotates);
		mBundle.putIntegerArrayList("isVideos", isVideos);
		mBundle.putStringArrayList("WHs", whs);
		mBundle.putIntegerArrayList("durations", durations);
		// The lists travel in one Bundle under the "photes" extra, with "auto" set to true.
		i.putExtra("photes", mBundle);
		i.putExtra("auto", true);
		
		if(!TextUtils.isEmpty(topic))
		{
			i.putExtra("参与话题..", topic);
		}
		//为显示时间和地址信息 
		i.putExtra("extra_name_date", data.formatDate());
		i.putExtra("extra_name_location", data.getLocation());
		startActivity(i);
	}


	@Override
	public final String getPageName()
	{
		return "自动预览页";
	}
	
}
