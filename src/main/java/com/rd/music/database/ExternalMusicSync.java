/*
 * Keeps a table of external music entries and merges its rows from a secondary database into a
 * primary one. setDatabases must run before sync, which returns at once until a secondary helper
 * is registered. sync reads every secondary row and writes it into the primary table with replace.
 * It deletes a secondary row only after that write returns a row id, all within one transaction on
 * the secondary database.
 */
package com.rd.music.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rd.dialog.StorageUtil;
import com.rd.model.MusicExternal;

import java.util.ArrayList;

public final class ExternalMusicSync {
	private static ExternalMusicSync instance = null;
	private ManagedDbHelper primaryDb;
	private ArrayList<ManagedDbHelper> dbHelpers;
	/**
	 * True while sync is running; another call to sync during that time returns at once.
	 */
	private boolean syncing;

	private ExternalMusicSync() {
	}

	public static ExternalMusicSync getInstance() {
		if (instance == null) {
			instance = new ExternalMusicSync();
		}
		return instance;
	}

	/**
	 * Drops any existing table first, so calling this on a database erases its stored music rows;
	 * SQL errors are printed and swallowed.
	 */
	public static void createTable(final SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS external_music_list");
			db.execSQL("CREATE TABLE external_music_list ("
					+ "_id" + " INTEGER PRIMARY KEY,"
					+ "_title" + " TEXT,"
					+ "_summary" + " TEXT,"
					+ "_url" + "  TEXT,"
					+ "_localpath" + "  TEXT" + ","
					+ "_imageurl" + " TEXT "+")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * sync relies on index 0 being the primary helper and index 1 the secondary; with a null
	 * secondary the list holds one entry and sync does nothing.
	 */
	public final void setDatabases(ManagedDbHelper primaryDb2,
			ManagedDbHelper secondaryDb) {
		primaryDb = primaryDb2;
		dbHelpers = new ArrayList<ManagedDbHelper>();
		dbHelpers.add(primaryDb);
		if (secondaryDb != null) {
			dbHelpers.add(secondaryDb);
		}
	}

	// Moves the rows of the secondary database into the primary one
	public final void sync() {
		if (syncing || dbHelpers == null || dbHelpers.size() <= 1) {
			return;
		}
		SQLiteDatabase secondaryDb = dbHelpers.get(1).getReadableDb();
		SQLiteDatabase primaryDatabase = dbHelpers.get(0).getReadableDb();
		// Both tables must exist, since the query reads the secondary table and replace writes the
		// primary one.
		if (!StorageUtil.tableExists(secondaryDb, "external_music_list") 
				|| !StorageUtil.tableExists(primaryDatabase, "external_music_list")) {
			return;
		}
		// Only the secondary database is in the transaction; each replace on the primary commits
		// on its own.
		secondaryDb.beginTransaction();
		syncing = true;
		Cursor cursor = secondaryDb.query("external_music_list",
				null, null, null, null, null, null);
		if (cursor == null) {
			cursor.close();
			secondaryDb.endTransaction();
			syncing = false;
			return;
		}
		try {
			while (cursor.moveToNext()) {
				MusicExternal music = new MusicExternal();
				music.id = cursor.getInt(cursor.getColumnIndex("_id"));
				music.title = cursor.getString(cursor.getColumnIndex("_title"));
				music.url = cursor.getString(cursor.getColumnIndex("_url"));
				music.surl = cursor.getString(cursor.getColumnIndex("_imageurl"));
				music.localp = cursor.getString(cursor.getColumnIndex("_localpath"));
				SQLiteDatabase db = primaryDb.getWritableDb();
				ContentValues localContentValues = new ContentValues(6);
				localContentValues.put("_id", Integer.valueOf(music.id));
				localContentValues.put("_title", music.title);
				localContentValues.put("_summary", music.summary);
				localContentValues.put("_url", music.url);
				localContentValues.put("_imageurl", music.surl);
				localContentValues.put("_localpath", music.localp);
				
				// replace overwrites a primary row with the same _id; a failure returns -1, so the
				// secondary row stays for a later sync.
				long replace = db.replace("external_music_list", null,
						localContentValues);
				if (replace > 0L)
					secondaryDb.delete("external_music_list", "_id = ? ",
							new String[] { Integer.toString(music.id) });
			}
			// If an exception skips this, endTransaction rolls back the secondary deletes, while
			// rows already replaced in the primary stay.
			secondaryDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
			secondaryDb.endTransaction();
			syncing = false;
		}
	}
}
