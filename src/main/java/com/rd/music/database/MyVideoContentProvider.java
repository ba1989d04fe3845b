/*
 * Serves one video table from a database in the primary storage directory, and opens a same-named
 * database in the secondary directory if one exists there. The list URI matches code 0 and an item
 * URI with an appended id matches code 1. Inserts, updates, deletes and queries all act on the
 * primary database. Each query also starts a background task when a secondary database is
 * registered and no merge is running. That task copies secondary rows into the primary table,
 * checks each file through restorePath, and deletes from the secondary only those rows whose copy
 * and path check both succeed.
 */
package com.rd.music.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.rd.dialog.StorageUtil;
import com.rd.dialog.StoragePaths;
import com.rd.dialog.TaskExecutor;

import java.io.File;
import java.util.ArrayList;

public class MyVideoContentProvider extends ContentProvider {
	private static MyVideoContentProvider instance = null;
	public static final Uri contentUri =
		Uri.parse("content://com.rd.database.mediavideoprovider/drm_video_list");
	/**
	 * Built in onCreate, so getType, insert, delete, update and query expect onCreate to have run.
	 */
	private UriMatcher uriMatcher;
	/**
	 * Index 0 is always primaryDb; index 1, when present, is the secondary database that query
	 * merges from.
	 */
	ArrayList<VideoDbHelper> dbHelpers = new ArrayList<VideoDbHelper>();
	VideoDbHelper primaryDb;
	/**
	 * Set by the merge task itself once it opens its transaction, and cleared in its finally
	 * block.
	 */
	boolean syncing;

	/**
	 * Each helper is opened with version 1 in the directory it is given.
	 */
	final class VideoDbHelper extends ManagedDbHelper{
		public VideoDbHelper(Context context, String parentDir,
                String dbName) {
            super(context, parentDir, dbName, 1);
        }

        @Override
        public final void onCreate2(SQLiteDatabase db) {
        	// The check is needed because createTable drops the table first; without it every open
        	// would wipe the stored rows.
        	if(!StorageUtil.tableExists(db, "drm_video_list")){
        		MyVideoContentProvider.createTable(db);
        	}
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Only an upgrade from version 0 or lower creates the table, which also drops any
        	// table already there.
        	if (oldVersion <= 0 && newVersion > 0) {
        		MyVideoContentProvider.createTable(db);
			}
      }
	}
	
	@Override
	public boolean onCreate() {
		// StorageUtil is set up here only when it has no primary directory yet, so an earlier
		// setup is left unchanged.
		if(StorageUtil.getPrimaryDir() == null){
			StoragePaths.init(getContext());
			StorageUtil.init(getContext(),2);
		}
		// Clearing first keeps a repeated onCreate from adding a second primary entry ahead of the
		// new one.
		dbHelpers.clear();
		primaryDb = new VideoDbHelper(getContext(), StorageUtil.getPrimaryDir(),"my_video_privoder.db");
		dbHelpers.add(primaryDb);
		// The secondary helper is added only when the database file already exists there, so a
		// missing file leaves one helper and no merges.
		if(StorageUtil.existsInSecondaryDir("my_video_privoder.db")){
			VideoDbHelper secondaryDb = new VideoDbHelper(getContext(), 
					StorageUtil.getSecondaryDir(),"my_video_privoder.db");
			dbHelpers.add(secondaryDb);
		}
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.rd.database.mediavideoprovider", "drm_video_list",0);
		uriMatcher.addURI("com.rd.database.mediavideoprovider", "drm_video_list/#",1);
		return true;
	}
	
	/**
	 * Drops the table before creating it, so callers check tableExists first unless they mean to
	 * erase the rows.
	 */
	public static void createTable(SQLiteDatabase db) {
		String query = "CREATE TABLE " + "drm_video_list" + " ("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_title" + " TEXT NOT NULL,"
				+ "bucket_id" + " TEXT NOT NULL,"
				+ "bucket_display_name" + " TEXT NOT NULL,"
				+ "_path" + " TEXT NOT NULL,"
				+ "_duration" + " INTEGER,"
				+ "_date" + " TEXT NOT NULL,"
				+ "_width" + " INTEGER,"
				+ "_height" + " INTEGER)";
		db.execSQL("DROP TABLE IF EXISTS " + "drm_video_list");
		db.execSQL(query);
	}

	@Override
	public String getType(Uri uri) {
		String result;
		switch (uriMatcher.match(uri)) {
		case 0:
			result = "vnd.android.cursor.dir/videoList";
			break;
		case 1:
			result = "vnd.android.cursor.item/videoItem";
			break;
		default:
			// An unmatched URI yields this text instead of null.
			result = "unknown uri" + uri.toString();
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		SQLiteDatabase db = primaryDb.getWritableDb();
		switch (uriMatcher.match(uri)) {
		case 0:
			// insert returns -1 on failure, which gives a URI ending in /-1.
			long lcBackId = db.insert("drm_video_list","_id,_title,bucket_id,bucket_display_name," +
					"_path,_duration,_date,_width,_height", values);
			result = ContentUris.withAppendedId(uri, lcBackId);
			break;
		// Any URI other than the list form, including an item URI, is logged and null is returned.
		default:
			Log.w("MediaProvider", "unknown uri" + uri.toString());
			break;
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		SQLiteDatabase db = primaryDb.getWritableDb();
		switch (uriMatcher.match(uri)) {
		case 0:
			result = db.delete("drm_video_list", selection, selectionArgs);
			break;
		case 1:
			// The id from the URI is ANDed onto the caller's selection; for item id 7 and
			// selection "_title=?" the clause is "_title=? and _id=7", and selectionArgs still
			// fill only the caller's placeholders. update and query build the clause the same way.
			String where = "_id=" + ContentUris.parseId(uri);
			String whereClause = selection;
			if (whereClause == null || "".equals(whereClause.trim())) {
				whereClause = where;
			} else {
				whereClause = whereClause + " and " + where;
			}
			result = db.delete("drm_video_list", whereClause, selectionArgs);
			break;
		default:
			Log.w("MediaProvider", "unknown uri" + uri.toString());
			break;
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		SQLiteDatabase db = primaryDb.getWritableDb();
		switch (uriMatcher.match(uri)) {
		case 0:
			result = db.update("drm_video_list", values, selection, selectionArgs);
			break;
		case 1:
			String where = "_id=" + ContentUris.parseId(uri);
			String whereClause = selection;
			if (whereClause == null || "".equals(whereClause.trim())) {
				whereClause = where;
			} else {
				whereClause = whereClause + " and " + where;
			}
			result = db.update("drm_video_list", values, whereClause, selectionArgs);
			break;
		default:
			Log.w("MediaProvider", "unknown uri" + uri.toString());
			break;
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		if (primaryDb != null) {
			SQLiteDatabase db = primaryDb.getWritableDb();
			// Runs on every query, creating the table when it is missing, so a fresh database can
			// be read.
			primaryDb.onCreate2(db);
			if (!syncing && dbHelpers .size() > 1) {
				// Move the rows of the secondary database into the primary one
				TaskExecutor.execute(new Runnable() {
					@Override
					public final void run() {
						// The secondary database is opened writable because its copied rows are
						// deleted inside the transaction.
						SQLiteDatabase secondaryDb = dbHelpers.get(1).getWritableDb();
						SQLiteDatabase primaryDatabase = dbHelpers.get(0).getReadableDb();
						if (StorageUtil.tableExists(secondaryDb, "drm_video_list") && StorageUtil.tableExists(primaryDatabase, "drm_video_list")) {
							secondaryDb.beginTransaction();
							syncing = true;
							Cursor cursor = secondaryDb.query(
									"drm_video_list", null, null, null, null, null, null);
							if (cursor == null) {
								cursor.close();
								secondaryDb.endTransaction();
								syncing = false;
								return;
							}
							try {
								while (cursor.moveToNext()) {
									// id and path are read first because restorePath needs both
									// after the insert.
									int id = cursor.getInt(cursor.getColumnIndex("_id"));
									String path = cursor.getString(cursor.getColumnIndex("_path"));
									{
										String title = cursor.getString(cursor.getColumnIndex("_title"));
										int width = cursor.getInt(cursor.getColumnIndex("_width"));
										int height = cursor.getInt(cursor.getColumnIndex("_height"));
										long date = cursor.getLong(cursor.getColumnIndex("_date"));
										long duration = cursor.getLong(cursor.getColumnIndex("_duration"));
										String bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
										String bucketDisName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
										// These arrays only regroup the cursor values before they
										// are put into ContentValues.
										int[] intInfo = {id,width, height};
										long[] longInfo = {date, duration};
										String[] strInfo = {title, bucketId, bucketDisName,
												path};
										SQLiteDatabase db = primaryDb.getWritableDb();
										ContentValues localContentValues = new ContentValues();
										localContentValues.put("_id", Integer.valueOf(intInfo[0]));
										localContentValues.put("_title", strInfo[0]);
										localContentValues.put("bucket_id", strInfo[1]);
										localContentValues.put("bucket_display_name", strInfo[2]);
										localContentValues.put("_path", strInfo[3]);
										localContentValues.put("_duration", Long.valueOf(longInfo[1]));
										localContentValues.put("_date", Long.valueOf(longInfo[0]));
										localContentValues.put("_width", Integer.valueOf(intInfo[1]));
										localContentValues.put("_height", Integer.valueOf(intInfo[2]));
										// insert fails when a primary row has the same _id, so
										// that row is kept (restorePath below deletes by this id).
										// A secondary row is deleted only after its copy returns a
										// row id, so a failed copy stays for the next run.
										long replace = db.insert(
												"drm_video_list", null, localContentValues);
										// restorePath runs after the insert because it updates or
										// deletes the new primary row by id. With an empty path it
										// deletes that row and returns false, so the secondary row
										// stays.
										if (replace > 0L && restorePath(id, path))
											secondaryDb.delete(
													"drm_video_list",
													"_id = ? ", new String[] { Integer
															.toString(id) });
										}
									}
								 // Commits the secondary deletes only if the whole loop finishes.
								 // On an exception they roll back, while primary rows already
								 // copied remain. A later run finds their _id taken and does not
								 // copy them again.
								 secondaryDb.setTransactionSuccessful();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									cursor.close();
									secondaryDb.endTransaction();
									syncing = false;
								}
							}
						}
	               });
		        }   
		      // The query runs at once on the primary database without waiting for the merge, so
		      // rows still being moved may be absent from this result.
		      switch (uriMatcher.match(uri)) {
			   case 0:
			      result = db.query("drm_video_list", projection,
			      selection, selectionArgs, null, null, sortOrder);
			      break;
			   case 1:
			      String where = "_id=" + ContentUris.parseId(uri);
			      String whereClause = selection;
			      if (whereClause == null || "".equals(whereClause.trim())) {
			      whereClause = where;
			      } else {
			      whereClause = whereClause + " and " + where;
			      }
			      result = db.query("drm_video_list", projection, whereClause,
			      selectionArgs, null, null, sortOrder);
			      break;
			   default:
			      Log.w("MediaProvider", "unknown uri" + uri.toString());
			      break;
			   }
		    }
	     return result;
	}
	

	/**
	 * Goes through delete with the list URI, so only the primary table is affected.
	 */
	private int deleteById(int id) {
		return delete(MyVideoContentProvider.contentUri, "_id=?",
				new String[] { String.valueOf(id) });
	}

	// Looks for a missing file on the other storage roots and updates its path, or drops the row
	public final boolean restorePath(int id, String originPath) {
		// A row with no path is dropped and reported as not restored.
		if (TextUtils.isEmpty(originPath)) {
			deleteById(id);
			return false;
		}
		File orignFile = new File(originPath);
		// A path whose file exists is kept as is and returns true.
		if (!orignFile.exists()) {
			String originRoot = StoragePaths.getPrimaryRoot();
			// Splits the path at the primary root's length: with root /storage/emulated/0, path
			// /storage/emulated/0/Movies/a.mp4 gives storageRoot /storage/emulated/0 and
			// storageDir /Movies/a.mp4, later trimmed to Movies/a.mp4.
			String storageRoot = originPath.substring(0, originRoot.length());
			String storageDir = originPath.substring(originRoot.length());
			String currentStorageRoot = storageRoot;
			if (!currentStorageRoot.endsWith("/")) {
				currentStorageRoot = currentStorageRoot + "/";
			}
			if (storageDir.startsWith("/")) {
				storageDir = storageDir.substring(1);
			}
			// Only the first root differing from the current one is tried; the loop breaks after
			// building that candidate file.
			String[] paths = StoragePaths.getAllRoots();
			for (String storagePath : paths) {			
				boolean diff = false;
				if (storagePath.endsWith("/")) {
					diff = !currentStorageRoot.equals(storagePath);
				} else {
					diff = !currentStorageRoot.equals(storagePath+"/");
				}
				// Roots are compared with a trailing slash added to both sides, so /mnt/sd and
				// /mnt/sd/ count as the same root.
				if (diff) {
					orignFile = new File(storagePath, storageDir);
					break;
				}
			}
			// If the file is not under the other root either, the row is deleted and false
			// returned.
			if (!orignFile.exists()) {
				deleteById(id);
				return false;
			}
			String newFilePath = orignFile.getAbsolutePath();
			final ContentValues values = new ContentValues();
			values.put("_path", newFilePath);
			int updateCount = update(MyVideoContentProvider.contentUri, values, "_id=?",
					new String[] { String.valueOf(id) });
			// When no row was updated, false is returned so the merge keeps the secondary row.
			if (updateCount <= 0) {
				return false;
			}
			newFilePath = orignFile.getAbsolutePath();
		}
		return true;
	}
}
