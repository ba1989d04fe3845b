/*
 * Shows a pinned-section music list with up to three sections: downloaded songs (only when the
 * download store is not empty), built-in asset music, and music found on the device. refresh()
 * rebuilds the rows on a background thread, adding each row to the adapter and to the items
 * staging list, then posts MSG_UPDATE so the handler passes items and folderPath to the adapter
 * and binds the list view. The needsRefresh flag gates every rebuild and is set by two broadcast
 * receivers, by scan completion and by onCreateView. Long-pressing a downloaded row deletes that
 * song's file and store record, then rebuilds the list from the remaining rows.
 */
package com.rd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.hb.views.PinnedSectionListView;
import com.rd.adapter.MyMusicAdapter;
import com.rd.adapter.MyMusicAdapter.Item;
import com.rd.user.UserPrefs;
import com.rd.music.database.WebMusicStore;
import com.rd.model.MusicItem;
import com.rd.model.MusicItems;
import com.rd.model.MyMusicInfo;
import com.rd.model.WebMusicInfo;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.dialog.Dialogs;
import com.rd.utils.ScanDialog;
import com.rd.dialog.StorageUtils;
import com.landerix.lib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMusicFragment extends Fragment {

	/**
	 * Both are recreated on every onCreateView; assetsMusic feeds the built-in section, localMusic
	 * the local section and the quick scan.
	 */
	MusicItems assetsMusic;
	MusicItems localMusic;
	private PinnedSectionListView listView;
	private View rootView;
	/**
	 * Holds the map returned by the most recent loadMusicItems call.
	 */
	HashMap<Character, Integer> letterIndex;
	MyMusicAdapter adapter;

	private MusicDownloadReceiver downloadReceiver;
	
	/**
	 * Staging list that mirrors the rows added to the adapter during a rebuild or deletion;
	 * MSG_UPDATE passes it to setItems and then clears it.
	 */
	ArrayList<Item> items = new ArrayList<Item>();

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			adapter.onItemClick(view, position);
		}
	};

	/**
	 * Built in the constructor; it acts only on rows inside the downloaded range.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener;

	/**
	 * Cleared as soon as refresh() starts a rebuild, so repeated resumes do nothing until
	 * something marks the list stale again.
	 */
	boolean needsRefresh = false;
	/**
	 * Row counters: sectionIndex and groupIndex step once per section, and itemCounter gives every
	 * row, headers included, its running position.
	 */
	int groupIndex = 0;
	int itemCounter = 0;
	int sectionIndex = 0;

	/**
	 * Adapter positions of the first and last downloaded song rows; -1 in either means there is no
	 * deletable range. Example: three downloads give a header at 0 and rows 1 to 3, so
	 * downloadStart is 1 and downloadEnd is 3.
	 */
	int downloadStart = -1;
	int downloadEnd = -1;

	private final int MSG_REFRESH = 1;
	private final int MSG_UPDATE = 2;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
	 * rebuild thread posts here so adapter swaps run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				adapter.clearItems();
				break;
			case MSG_UPDATE:
				adapter.setCheckable(false);

				// A folder path that no longer exists on disk is blanked before it reaches the
				// adapter.
				if (!new File(folderPath).exists()) {
					folderPath = "";
				}

				adapter.setItems(items, folderPath);
				adapter.bindListView(listView);
				items.clear();
				break;
			}
		}
	};

	private String folderPath;
	private final String logTag = "myMusicFragment";

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			// Only intents whose siahtseeingUpdate extra is true trigger an immediate rebuild.
			boolean needsRefreshScene = i.getBooleanExtra(
					"siahtseeingUpdate", false);
			if (needsRefreshScene) {
				MyMusicFragment.this.needsRefresh = true;
				MyMusicFragment.this.refresh();
			}
		}
	};

	public MyMusicFragment() {
		itemLongClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The press is consumed without action unless a downloaded range is known and the
				// pressed position falls inside it.
				if (downloadStart == -1 || downloadEnd == -1) {
					return true;
				}

				if (position < downloadStart || position > downloadEnd) {
					return true;
				}

				Item item = adapter.getMusicItem(position);
				if (item == null) {
					return true;
				}

				final WebMusicInfo info = item.musicInfo.getmInfo();
				if (info == null) {
					return true;
				}

				Dialogs.buildMessageDialog(getActivity(), null, "确认删除吗?", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								di.dismiss();
							}
						}, "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								di.dismiss();

								// Surviving rows are renumbered from 0 so positions stay
								// contiguous after the removed row.
								int kept = 0;
								adapter.stopPlayback();

								String path = info.getLocalPath();
								try {
									// A failed file delete is only printed; the store record is
									// removed either way.
									new File(path).delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
								WebMusicStore.getInstance().deleteWebMusic(
										info.getId());
								ArrayList<Item> is = adapter.getItems();

								items.clear();

								int size = is.size();
								adapter.clearItems();
								// skip the downloaded header and its only entry
								int index = 0;
								if (is.get(2).type == 1) {
									index = 2;
								}
								// Type 0 rows whose local path equals the deleted path are
								// dropped; every other row, headers included, is re-added with its
								// new position.
								for (int i = index; i < size; i++) {
									Item tmp = is.get(i);
									if (tmp.type == 0
											&& tmp.musicInfo.getmInfo().getLocalPath()
													.equals(path)) {
										continue;
									} else {
										tmp.position = kept;
										adapter.addItem(tmp);
										items.add(tmp);
										kept++;
										int type = tmp.type;
									}
								}
								// The downloaded rows shrink by one; without its last song the section is gone.
								if (index == 2) {
									downloadStart = -1;
									downloadEnd = -1;
								} else {
									// Example: rows 1 to 3 minus one deleted song leave rows 1 to
									// 2, so downloadEnd drops from 3 to 2 while downloadStart
									// stays 1.
									downloadEnd--;
								}

								handler.sendEmptyMessage(MSG_UPDATE);
							}
						}, false).show();
				return true;
			}
		};
	}

	public void setFolderPath(String path) {
		this.folderPath = path;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter asks for a scan through this callback; the scan choices appear only when
		// external storage is mounted.
		adapter = new MyMusicAdapter(getActivity(), new MyMusicAdapter.ScanCallback() {
			@Override
			public void onScanRequested() {
				final boolean isExistsExternalStorage = StorageUtils.isExternalStorageMounted();
				if (isExistsExternalStorage) {
					final String[] choices = new String[] {
							"快速扫描", "自定义扫描" };
					Dialogs.showChoiceDialog(getActivity(), "",
							choices, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Choice 0 runs the quick scan in place; any other choice
									// opens SightseeingFileActivity.
									if (which == 0) {
										final ScanDialog scanDialog = new ScanDialog(
												getActivity());
										scanDialog.setScanListener(new ScanDialog.ScanListener() {
											@Override
											public void cancel() {
												Log.d(logTag, "cancel.........");
												localMusic.setIsCancel(true);
											}

											@Override
											public void onAccomplish() {
												Log.d(logTag,
														"accomplish.........");
												// Completion forces a full rebuild, which replaces
												// the rows appended below.
												MyMusicFragment.this.needsRefresh = true;
												MyMusicFragment.this.refresh();
											}
										});

										// The dialog is attached before loading so the load can
										// report scanned files to it.
										localMusic
												.setOnShowScanFileInterface(scanDialog);

										scanDialog.show();
										// The quick scan loads with mode 2, while refresh() loads
										// with mode 1.
										letterIndex = localMusic
												.loadMusicItems(2, null);
										int size = localMusic.size();
										// Rows are appended to the current adapter contents,
										// continuing sectionIndex, groupIndex and itemCounter from
										// the last rebuild instead of resetting them.
										for (int j = 0; j < size; j++) {
											MusicItem tmp = localMusic.get(j);
											File f = new File(tmp.getPath());
											if (f.exists()) {
												WebMusicInfo info = new WebMusicInfo();
												info.setLocalPath(tmp.getPath());
												info.setMusicName(tmp.getTitle());
												info.setArtName(tmp.getAssetsName());
												MyMusicInfo mInfo = new MyMusicInfo();
												mInfo.setmInfo(info);

												Item item = new Item();
												item.musicInfo = mInfo;
												item.section = sectionIndex;
												item.type = 0;
												item.group = groupIndex;
												item.position = itemCounter++;
												adapter.addItem(item);
												items.add(item);
											} else {
												// A missing file's entry is removed from localMusic;
												// j and size step back so the entry that shifts into
												// slot j is not skipped.
												f.delete();
												localMusic.remove(j);
												j--;
												size--;
											}
										}
									} else {
										Intent i = new Intent(getActivity(),
												SightseeingFileActivity.class);
										startActivity(i);
									}
								}
							});
				} else {
					Dialogs.showToast(getActivity(), "", "存储卡已卸载！", 1);
				}
			}
		});

		// A download-finished broadcast only marks the list stale; the rebuild waits for the next
		// onResume or refresh call.
		downloadReceiver = new MusicDownloadReceiver();
		getActivity().registerReceiver(downloadReceiver,
				new IntentFilter("下载音乐完成通知ui"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view creation marks the list stale so the following onResume rebuilds it from
		// freshly loaded sources.
		needsRefresh = true;
		assetsMusic = new MusicItems();
		assetsMusic.loadAssetsMusic(getActivity());
		localMusic = new MusicItems(getActivity());
		// rootView is kept across view recreations, so inflation, adapter binding and receiver
		// registration happen once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my_music, container,
					false);
			PinnedSectionListView lv = (PinnedSectionListView) rootView
					.findViewById(R.id.my_music_list);
			lv.setAdapter(adapter);
			listView = lv;

			// Registered once, together with the reused rootView, and unregistered in onDestroy.
			getActivity().registerReceiver(updateReceiver,
					new IntentFilter("intent_update"));
		}

		// Listeners are reattached on every view creation, including when rootView is reused.
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnItemClickListener(itemClickListener);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		adapter.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds only if something marked the list stale since the last rebuild.
		refresh();
	}

	public void refresh() {

		if (!needsRefresh) {
			return;
		}
		needsRefresh = false;

		// Message 1 is MSG_REFRESH; it is queued before the worker starts so the adapter gets
		// emptied.
		handler.sendEmptyMessage(1);
		items.clear();
		downloadStart = -1;
		downloadEnd = -1;

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Counters restart at 0 for a full rebuild, so the first header always gets
				// position 0.
				sectionIndex = 0;
				groupIndex = 0;
				itemCounter = 0;
				// 下载完成的音乐
				ArrayList<WebMusicInfo> infs = WebMusicStore.getInstance()
						.getWebMusicList();
				int size = infs.size();
				String idStr = null;
				if (size > 0) {
					// Downloaded state is 2 when the store holds downloads and 1 when it is empty.
					adapter.setDownloadedState(2);
					Item item = new Item();
					item.type = 1;
					item.musicInfo = null;
					item.title = "已下载";
					item.section = sectionIndex;
					item.group = groupIndex;
					item.position = itemCounter++;
					adapter.addItem(item);
					items.add(item);

					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < size; i++) {
						WebMusicInfo info = infs.get(i);
						// Ids are joined with commas and the trailing comma is cut off next.
						// Example: ids 7 and 9 become 7,9.
						sb.append(info.getId() + ",");
					}

					idStr = sb.substring(0, sb.lastIndexOf(",")).toString()
							.trim();

					NameValuePair[] params = new NameValuePair[2];
					UserPrefs.getInstance();
					// The product parameter is the session state read from UserPrefs.
					String product = String
							.valueOf(UserPrefs.getSessionState());
					params[0] = new BasicNameValuePair("product", product);
					params[1] = new BasicNameValuePair("idstr", idStr);
					String result = HttpUtil
							.post("http://music-api.example/openapi/music/musicdowncount",
									params);
					// An empty response falls back to listing the stored downloads without
					// download counts.
					if (!TextUtils.isEmpty(result)) {
						try {
							SafeJsonObject jo = new SafeJsonObject(result);
							// Only result 1 adds song rows; any other result, or a JSON error,
							// leaves downloadEnd at -1, which keeps long-press deletion off.
							if (1 == jo.getInt("result")) {
								JSONArray jData = jo.getJSONArray("data");

								int length = jData.length();
								downloadStart = itemCounter;
								downloadEnd = -1;
								for (int i = 0; i < length; i++) {
									JSONObject jItem = jData.getJSONObject(i);
									MyMusicInfo countItem = new MyMusicInfo();
									// The i-th server entry is paired with the i-th stored
									// download; its sid, when present, replaces the art name, and
									// downcount becomes the displayed count.
									WebMusicInfo minfo = infs.get(i);
									String sid = jItem.optString("sid",
											minfo.getArtName());
									minfo.setArtName(sid);
									countItem.setmInfo(minfo);
									countItem.setDowntimes(jItem
											.getString("downcount"));

									Item item2 = new Item();
									item2.type = 0;
									item2.musicInfo = countItem;
									item2.section = sectionIndex;
									item2.group = groupIndex;
									item2.position = itemCounter++;
									adapter.addItem(item2);
									items.add(item2);
								}
								downloadEnd = itemCounter - 1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						downloadStart = itemCounter;
						for (int i = 0; i < size; i++) {
							WebMusicInfo info = infs.get(i);
							MyMusicInfo mInfo = new MyMusicInfo();
							mInfo.setmInfo(info);
							Item item2 = new Item();
							item2.type = 0;
							item2.musicInfo = mInfo;
							item2.section = sectionIndex;
							item2.group = groupIndex;
							item2.position = itemCounter++;
							adapter.addItem(item2);
							items.add(item2);
						}
						downloadEnd = itemCounter - 1;

					}

					// sectionIndex advances only when the downloaded section was added, while
					// groupIndex below always advances, so the built-in section is always group 1.
					sectionIndex++;
				} else {
					adapter.setDownloadedState(1);
				}

				groupIndex++;
				// 内置音乐
				Item item = new Item();
				item.musicInfo = null;
				item.type = 1;
				item.title = "内置音乐";
				item.section = sectionIndex;
				item.group = groupIndex;
				item.position = itemCounter++;
				adapter.addItem(item);
				items.add(item);

				// Each asset track becomes a type 0 row carrying its path, title and asset name.
				for (MusicItem tmp : assetsMusic) {
					MyMusicInfo mInfo = new MyMusicInfo();
					WebMusicInfo info = new WebMusicInfo();
					info.setLocalPath(tmp.getPath());
					info.setMusicName(tmp.getTitle());
					info.setArtName(tmp.getAssetsName());
					mInfo.setmInfo(info);

					Item item2 = new Item();
					item2.musicInfo = mInfo;
					item2.type = 0;
					item2.section = sectionIndex;
					item2.group = groupIndex;
					item2.position = itemCounter++;
					adapter.addItem(item2);
					items.add(item2);
				}
				sectionIndex++;
				// 本地音乐

				groupIndex++;
				Item item2 = new Item();
				item2.musicInfo = null;
				item2.type = 1;
				item2.title = "本地音乐";
				item2.section = sectionIndex;
				item2.group = groupIndex;
				item2.position = itemCounter++;
				adapter.addItem(item2);
				items.add(item2);

				// Local songs are loaded with mode 1 and filtered by file existence exactly as in
				// the quick scan.
				letterIndex = localMusic.loadMusicItems(1, null);
				size = localMusic.size();
				for (int j = 0; j < size; j++) {
					MusicItem tmp = localMusic.get(j);
					File f = new File(tmp.getPath());
					if (f.exists()) {
						WebMusicInfo info = new WebMusicInfo();
						info.setLocalPath(tmp.getPath());
						info.setMusicName(tmp.getTitle());
						info.setArtName(tmp.getAssetsName());
						MyMusicInfo mInfo = new MyMusicInfo();
						mInfo.setmInfo(info);

						Item item3 = new Item();
						item3.musicInfo = mInfo;
						item3.section = sectionIndex;
						item3.type = 0;
						item3.group = groupIndex;
						item3.position = itemCounter++;
						adapter.addItem(item3);
						items.add(item3);
					} else {
						f.delete();
						localMusic.remove(j);
						j--;
						size--;
					}
				}

				// Hands the finished rows to the handler for binding.
				handler.sendEmptyMessage(MSG_UPDATE);
			}
		});
		t.start();

	}

	@Override
	public void onPause() {
		// Playback stops whenever the fragment leaves the foreground.
		adapter.stopPlayback();
		super.onPause();
	}
	
	public void pauseAdapter() {
		if (adapter != null) {
			adapter.stopPlayback();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		adapter.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Both receivers registered in onCreate and onCreateView are unregistered here, after the
		// adapter releases its resources.
		adapter.release();
		super.onDestroy();
		getActivity().unregisterReceiver(downloadReceiver);
		getActivity().unregisterReceiver(updateReceiver);
	}

	/**
	 * 是否可编辑
	 */
	public void setCheckable(boolean cancheck) {
		if (adapter != null) {
			adapter.setCheckable(cancheck);
		}
	}

	/**
	 * Returns null when no adapter exists yet.
	 */
	public String getCurrentPath() {
		if (adapter != null) {
			String path = adapter.getCurrentPath();
			return path;
		}

		return null;
	}

	private final class MusicDownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Marks the list stale without rebuilding; the next onResume picks it up.
			MyMusicFragment.this.needsRefresh = true;
		}

	}

}
