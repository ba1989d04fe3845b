/*
 * Keeps a singleton record of which videos this device has liked, in a zan_list table. setup
 * supplies the context and a list of database helpers: index 0 is where addLike writes and isLiked
 * reads, and index 1, when present, is the source that migrate() moves rows from. A syncing flag
 * keeps migrate from running twice at once.
 */
package com.landerix.kx.videolist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.provider.BaseColumns;

import com.rd.dialog.StorageUtil;
import com.rd.dialog.StringUtils;
import com.rd.model.IVideoItemInfo;
import com.rd.model.VideoPlatform;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.model.VideoItem;

import java.util.ArrayList;

public final class ZanListStore {

	private ArrayList<VideoDatabase> helpers;

	private Context appContext;

	private boolean syncing;

	/**
	 * Created on the first getInstance call; setup must be called before any other method.
	 */
	private static ZanListStore sInstance = null;

	private ZanListStore() {

	}

	public static ZanListStore getInstance() {

		if (sInstance == null) {
			sInstance = new ZanListStore();
		}

		return sInstance;

	}

	public static void createTable(SQLiteDatabase db) {
		try {
			// Errors such as the table already existing are ignored.
			db.execSQL("CREATE TABLE zan_list (" + "_id INTEGER PRIMARY KEY,"
					+ "_deviceid CHAR(100)," + "_platform CHAR(100),"
					+ "_videoid CHAR(100)," + "_date CHAR(100)" + " )");
		} catch (Exception ex) {
		}
	}

	public final void setup(Context context, ArrayList<VideoDatabase> helpers) {
		this.appContext = context;
		this.helpers = helpers;

	}

	public final boolean addLike(IVideoItemInfo video) {

		SQLiteDatabase db = helpers.get(0).openWritable();

		ContentValues values = new ContentValues(4);

		// The row id is the video's fid when it is numeric, otherwise the absolute value of the
		// vid hash; an id that already exists makes insert return -1, so addLike returns false.
		values.put(BaseColumns._ID,
				StringUtils.isNumeric(video
						.getFid()) ? Long
						.parseLong(video.getFid()) 
						: (long) Math.abs(video
								.getVid().hashCode()));

		values.put("_deviceid", AppHelper.getDeviceHash(appContext));

		values.put("_platform", video.getPlatform().toString());

		values.put("_videoid", video.getFid());

		values.put("_date", Long.toString(System.currentTimeMillis()));

		return db.insert("zan_list", null, values) != -1L;

	}

	public final boolean isLiked(IVideoItemInfo video) {

		boolean liked = false;

		try {

			SQLiteDatabase db = helpers.get(0).openReadable();

			// A video counts as liked when a row matches this device, its platform and its fid.
			Cursor c = db.query("zan_list", new String[] { "_deviceid",
					"_platform", "_videoid" },

					"_deviceid=? AND _platform=? AND _videoid=?",

					new String[] { AppHelper.getDeviceHash(appContext),
							video.getPlatform().toString(), video.getFid() },

					null, null, null);

			liked = c.moveToNext();

			c.close();

		} catch (Exception ex) {
		}

		// Any exception while reading leaves the result false.
		return liked;

	}

	/**
	 * Moves the rows of the second database into the first one.
	 */
	public final boolean migrate() {

		// Runs only when a second database exists and no migration is already in progress.
		if (syncing || (helpers.size() <= 1)) {
			return false;
		}

		SQLiteDatabase db = helpers.get(1).openReadable();
		SQLiteDatabase db2 = helpers.get(0).openWritable();

		if (StorageUtil.tableExists(db, "zan_list")
				&& StorageUtil.tableExists(db2, "zan_list")) {

		} else {
			return false;
		}

		db.beginTransaction();

		syncing = true;

		Cursor c = db.query("zan_list", new String[] { BaseColumns._ID,
				"_deviceid", "_platform", "_videoid", "_date" },

		null, null, null, null, null);

		if (c == null) {
			c.close();

			db.endTransaction();

			syncing = false;

			return false;
		}

		try {

			VideoItem item;

			long id;
			String date, deviceHash;

			while (c.moveToNext()) {

				item = new VideoItem();

				item.setPlatform(VideoPlatform.valueBy(c.getString(2)));
				item.setFid(c.getString(3));

				id = c.getLong(0);

				deviceHash = c.getString(1);

				date = c.getString(4);

				ContentValues v = new ContentValues();

				// Keeps the same id rule as addLike for numeric fids; otherwise the source row's
				// id is kept.
				v.put("_id",
						StringUtils.isNumeric(item
								.getFid()) ? Long
								.parseLong(item.getFid()) 
								: id);

				v.put("_deviceid", deviceHash);

				v.put("_platform", item.getPlatform().toString());

				v.put("_videoid", item.getFid());

				v.put("_date", date);

				// replace overwrites any row with the same id, and the source row is deleted only
				// when that replace succeeded.
				boolean ok = (db2.replace("zan_list", null, v) > 0);

				if (ok) {
					db.delete("zan_list", "_id=?",
							new String[] { String.valueOf(id) });
				}

			}

			// Marks the source transaction as successful, so the deletes are committed only when
			// every row was handled without an exception.
			db.setTransactionSuccessful();

			return true;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Always closes the cursor, ends the transaction and clears the syncing flag; without
			// setTransactionSuccessful, the deletes are rolled back.
			c.close();

			db.endTransaction();

			syncing = false;
		}

		return false;
	}

}
