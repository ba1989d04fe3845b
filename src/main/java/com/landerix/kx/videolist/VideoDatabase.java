/*
 * SQLite helper for the local video-list database file, built on ManagedDbHelper at schema version
 * 12. onCreate builds the video table with its full column set and, in the same file, the
 * like-list and three music tables through their own stores, skipping any table that already
 * exists. onUpgrade brings older files forward by adding columns and creating tables, one block
 * per version step.
 */
package com.landerix.kx.videolist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.rd.dialog.ErrorLogger;
import com.rd.dialog.StorageUtil;
import com.rd.music.database.ExternalMusicSync;
import com.rd.music.database.ManagedDbHelper;
import com.rd.music.database.MusicListStore;
import com.rd.music.database.WebMusicStore;

/**
 * 视频列表数据库
 */
public final class VideoDatabase extends ManagedDbHelper {

	/**
	 * Database file name; VideoListHandler.init also passes it to StorageUtil.databaseExists to
	 * decide whether a second copy must be opened.
	 */
	public static final String name = "com_kxp_videos.db";

	public static final String shortVideoTabName = "kxp_local_video_list";

	public VideoDatabase(Context context, String dir) {
		// Schema version 12; every onUpgrade block tests a threshold no higher than this, so a new
		// schema step needs both a higher number here and a matching block below.
		super(context, dir, name, 12);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tableExists guards let onCreate run against a file that already holds some of these
		// tables without failing on CREATE TABLE.
		if (!StorageUtil.tableExists(db, shortVideoTabName)) {
			final StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ");
			sb.append(shortVideoTabName);
			sb.append(" (");
			// _id has no AUTOINCREMENT; VideoListHandler writes the MediaStore row id here, so
			// both stores share one key.
			sb.append("_id INTEGER PRIMARY KEY");
			sb.append(",_vid INTEGER ");
			sb.append(",_check INTEGER");
			sb.append(",_title CHAR(100)");
			sb.append(",_author CHAR(100)");
			sb.append(",_location CHAR(100)");
			sb.append(",_video_platform INTEGER DEFAULT 0");
			sb.append(",_video_snapshot_times CHAR(100)");
			sb.append(",_author_head_icon CHAR(100)");
			sb.append(",_date INTEGER NOT NULL DEFAULT 0");
			sb.append(",_duration INTEGER NOT NULL DEFAULT 0");
			sb.append(",_data_path CHAR(100)");
			sb.append(",_width INTEGER NOT NULL DEFAULT 0");
			sb.append(",_height INTEGER NOT NULL DEFAULT 0");
			sb.append(",_upload_status CHAR(100)");
			sb.append(")");
			db.execSQL(sb.toString());
		}

		if (!StorageUtil.tableExists(db, "zan_list")) {
			ZanListStore.getInstance().createTable(db);
		}

		if (!StorageUtil.tableExists(db, "external_music_list")) {
			ExternalMusicSync.createTable(db);
		}

		if (!StorageUtil.tableExists(db, "my_music_list")) {
			MusicListStore.createTable(db);
		}

		if (!StorageUtil.tableExists(db, "external_webmusic_list")) {
			WebMusicStore.createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the version 2 columns are tested against oldVersion alone; the later blocks also
		// require newVersion to reach their step.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _title CHAR(100) null");
			db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _author CHAR(100) null");
			db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _location CHAR(100) null");
		}

		// Each block fires for oldVersion < N <= newVersion, so opening a version 7 file at 12
		// runs the 8, 9, 11 and 12 blocks; errors such as a column that already exists are
		// swallowed so later steps still run.
		if (oldVersion < 4 && newVersion >= 4) {
			try {
				db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _video_platform INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _video_snapshot_times CHAR(100) NULL");
			} catch (Exception ignored) {
			}
		}

		if (oldVersion < 5 && newVersion >= 5) {
			try {
				db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _author_head_icon CHAR(100) NULL");
			} catch (Exception ignored) {
			}
		}

		// Blocks are independent of each other, so running the version 3 block after the 4 and 5
		// column additions does not matter.
		if (oldVersion < 3 && newVersion >= 3) {
			ZanListStore.getInstance().createTable(db);
		}

		if (oldVersion < 6 && newVersion >= 6) {
			ExternalMusicSync.createTable(db);
		}

		if (oldVersion < 7 && newVersion >= 7) {
			MusicListStore.createTable(db);
		}

		if (oldVersion < 8 && newVersion >= 8) {
			try {
				// All five columns share one try; if one ALTER fails, the ones after it in this
				// block are skipped and the error is reported and printed.
				db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _date INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _duration INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _data_path CHAR(100)");
				db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _width INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _height INTEGER NOT NULL DEFAULT 0");
			} catch (SQLiteException e) {
				ErrorLogger.report(e);
				e.printStackTrace();
			}
		}

		if (oldVersion < 9 && newVersion >= 9) {
			// MusicListStore.createTable runs again at version 9, including on upgrades that
			// already ran the version 7 block.
			MusicListStore.createTable(db);
		}

		if (oldVersion < 11 && newVersion >= 11) {
			WebMusicStore.createTable(db);
		}

		if (oldVersion < 12 && newVersion >= 12) {
			try {
				db.execSQL("ALTER TABLE " + shortVideoTabName + " ADD _upload_status CHAR(100) NULL");
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * A downgrade leaves the schema as it is.
	 */
	@Override
	public void onDowngrade(int oldVersion, int newVersion) {
	}
}
