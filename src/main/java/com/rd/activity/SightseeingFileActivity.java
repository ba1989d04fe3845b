/*
 * Lets the user walk down from the storage roots to a folder and scan that folder for music.
 * currentDir holds where the user is: null shows the list of roots, anything else shows that
 * folder's sub folders. showFolder redraws the list, and goUp (also used for back) climbs one
 * level at a time. The scan button runs MusicItems.loadMusicItems on a new thread while a
 * ScanDialog shows its progress. The dialog's listener stops the loader, or broadcasts and closes
 * the screen when the scan is done.
 */
package com.rd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.dialog.StoragePaths;
import com.rd.model.MusicItems;
import com.rd.utils.ScanDialog;
import com.landerix.lib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义扫描: browse the storage folders, pick one and scan it for music. The songs found are
 * stored in the local music list; when the scan is done the music list is told through the
 * "intent_update" broadcast (extra siahtseeingUpdate) and this screen closes.
 */
public class SightseeingFileActivity extends Activity {

	private TextView pathView;
	private ArrayAdapter<String> folderAdapter;
	private final ArrayList<String> folderNames = new ArrayList<String>();
	/**
	 * Null while the root list is shown; otherwise the folder on screen, which is also the folder
	 * the scan button scans.
	 */
	private File currentDir;
	private List<String> roots;
	private MusicItems musicItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sightseeing_file);
		pathView = (TextView) findViewById(R.id.sightseeing_path);
		ListView folderList = (ListView) findViewById(R.id.sightseeing_list);
		folderAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, folderNames);
		folderList.setAdapter(folderAdapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = folderNames.get(position);
				// In the root list each name is already a full root path, so new File(name) is
				// enough. Deeper down, names are child names resolved against currentDir.
				showFolder(currentDir == null ? new File(name) : new File(currentDir, name));
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.sightseeing_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goUp();
			}
		});
		findViewById(R.id.sightseeing_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentDir != null) {
					scan(currentDir);
				}
			}
		});

		StoragePaths.init(this);
		roots = StoragePaths.getStoragePaths();
		// With a single root the root list is skipped and that root opens directly. goUp then
		// closes the screen from that root instead of showing a list of one.
		if (roots.size() == 1) {
			showFolder(new File(roots.get(0)));
		} else {
			showFolder(null);
		}
	}

	/** Lists the sub folders of dir; null lists the storage roots. */
	private void showFolder(File dir) {
		currentDir = dir;
		folderNames.clear();
		if (dir == null) {
			folderNames.addAll(roots);
			pathView.setText("");
		} else {
			// listFiles gives null for a folder that can't be read; the list then stays empty.
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					// Plain files and folders whose names start with a dot are left out.
					if (f.isDirectory() && !f.getName().startsWith(".")) {
						folderNames.add(f.getName());
					}
				}
			}
			java.util.Collections.sort(folderNames, String.CASE_INSENSITIVE_ORDER);
			pathView.setText(dir.getAbsolutePath());
		}
		// Scanning is off at the root list, in step with the null check in the scan button's
		// listener.
		findViewById(R.id.sightseeing_scan).setEnabled(dir != null);
		folderAdapter.notifyDataSetChanged();
	}

	private void goUp() {
		if (currentDir == null) {
			finish();
			return;
		}
		String path = currentDir.getAbsolutePath();
		// At a root there is nothing above it to show. With one root the screen closes; with
		// several the root list comes back.
		if (roots.contains(path)) {
			if (roots.size() == 1) {
				finish();
			} else {
				showFolder(null);
			}
			return;
		}
		// A null parent (the file system root) falls back to the root list.
		showFolder(currentDir.getParentFile());
	}

	@Override
	public void onBackPressed() {
		// Back goes up one level like the up button, and only closes the screen from the top.
		goUp();
	}

	private void scan(final File folder) {
		// A new MusicItems for each scan. It reports each file it scans to the dialog through
		// setOnShowScanFileInterface.
		musicItems = new MusicItems(this);
		final ScanDialog dialog = new ScanDialog(this);
		musicItems.setOnShowScanFileInterface(dialog);
		dialog.setScanListener(new ScanDialog.ScanListener() {
			@Override
			public void cancel() {
				// The cancel flag tells the running loader to stop early.
				musicItems.setIsCancel(true);
			}

			@Override
			public void onAccomplish() {
				// The flag is also set on completion, before the broadcast, so the loader stops
				// there too.
				musicItems.setIsCancel(true);
				Intent intent = new Intent("intent_update");
				intent.putExtra("siahtseeingUpdate", true);
				sendBroadcast(intent);
				finish();
			}
		});
		dialog.show();
		// The scan runs off the main thread so the dialog stays live; 2 is passed to
		// loadMusicItems as is, with the folder's absolute path.
		new Thread(new Runnable() {
			@Override
			public void run() {
				musicItems.loadMusicItems(2, folder.getAbsolutePath());
			}
		}).start();
	}
}
