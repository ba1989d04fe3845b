/*
 * Keeps playback configs and action-tracker rows in two SQLite tables behind a process-wide
 * singleton whose static open helper every method uses. saveVideoConfig stores the last position
 * and definition per user and video after pruning older rows, and getVideoConfig reads the match
 * back. Tracker rows are saved with only the TrackerFields columns, read back as the last row, and
 * deleted by matching every entry of a given map. Each database helper opens its own handle and
 * closes it before returning.
 */
package com.braroto.sdk.play.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.braroto.sdk.play.TrackerFields;
import com.braroto.sdk.play.entity.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerDatabase{
	private static DatabaseOpenHelper openHelper;
	private static PlayerDatabase instance;

	/**
	 * The first context passed in creates the only instance; contexts given later are ignored.
	 */
	public static PlayerDatabase getInstance(Context context){
		if(instance==null){
      instance = new PlayerDatabase(context);
    }
		return instance;
	}

	private PlayerDatabase(Context context){
		DatabaseOpenHelper databaseHelper=new DatabaseOpenHelper(context);
		openHelper=databaseHelper;
	}

	public void saveVideoConfig(String userUnique,String videoUnique,int position,String defination){
		if(openHelper!=null){
			// Loads every stored config just to count them.
			List<Config> configs=queryConfigs(null, null, null, null);
			Log.e("DBHelper", "[DBHelper][setVideoConfig] ======================= end");
			//如果存取的video表记录大于20条
			if(configs!=null&&configs.size()>20){
				Log.e("DBHelper", "[DBHelper][setVideoConfig] size is lager than 20 !!,delete all data");
				deleteRows(openHelper , "sdkPlayer_table", null, null);
			} else {
				//同一用户同一视频会有多条数据
				List<Config> results = queryConfigs("m_uu=? and m_vu=?", new String[]{userUnique,videoUnique} , null, null);
				if(results!=null&&results.size()>0){
					Log.e("DBHelper", "[DBHelper][setVideoConfig] query not unique, delete!! count:"+results.size());
					for(int i=0;i<results.size();i++){
						//删除以前的数据
						Config configVideo=results.get(i);
						// Every loop pass deletes by the same uu and vu pair, so the first pass
						// already removes all matches.
						deleteRows(openHelper , "sdkPlayer_table", "m_uu=? and m_vu=?", new String[]{configVideo.getUserUnique(),configVideo.getVideoUnique()});
					}
					Log.e("DBHelper", "[DBHelper][setVideoConfig] ======================= end");
				}
			}
			ContentValues values=new ContentValues();
			values.put("m_uu", userUnique);
			values.put("m_vu", videoUnique);
			values.put("m_position", position);
			values.put("m_defination", defination);
			Log.e("DBHelper", "[DBHelper][setVideoConfig]保存的数据有:uu="+userUnique+";vu="+videoUnique+";position="+position+";defination="+defination);
			insertRow(openHelper,"sdkPlayer_table", values);
		}
	}

	public Config getVideoConfig(String userUnique,String videoUnique){
		//同一用户同一视频会有多条数据
		List<Config> results = queryConfigs("m_uu=? and m_vu=?", new String[]{userUnique,videoUnique} , null, null);
		if(results!=null&&results.size()>0){
			Log.e("DBHelper", "[DBHelper][getVideoConfig] query data lager than " + results.size() + " !!");
			Log.e("DBHelper", "[DBHelper][getVideoConfig] =============================== end");
			// Returns the last row the query yields, which after saveVideoConfig is normally the
			// only one; null when nothing matches or the query fails.
			return results.get(results.size()-1);
		}
		return null;
	}

	public void saveActionTracker(Map<String, String> data) {
		ContentValues contentValues = new ContentValues();
		String[] fields = TrackerFields.COLUMNS;
		for (String field : fields) {
			// Keys outside TrackerFields.COLUMNS are dropped, and columns missing from the map are
			// left to the database's defaults.
			if (data.containsKey(field)) {
				contentValues.put(field, data.get(field));
			}
		}
		insertRow(openHelper, "sdkPlayer_table_actionTracker", contentValues);
	}

	public Map<String, String> getActionTracker() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Map<String, String> map = null;
		// An exception during the query returns null or a partly filled map, and the finally block
		// still closes the cursor and the database.
		try {
			db = openHelper.getReadableDatabase();
			cursor = db.query("sdkPlayer_table_actionTracker", null, null, null, null, null, null, null);
			// Only the last row the cursor yields is read, and null or empty column values are
			// left out of the map.
			if(null != cursor && cursor.moveToLast()){
				map = new LinkedHashMap<String, String>();
				String[] fields = TrackerFields.COLUMNS;
				for (int i = 0; i < fields.length; i++) {
					String value = cursor.getString(cursor.getColumnIndex(fields[i]));
					if (null != value && !value.isEmpty()) {
						map.put(fields[i], value);
					}
				}
			}
		} catch (Exception e) {

		} finally {
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception e) {

				}
			}
			if (null != db) {
				try {
					db.close();
				} catch (Exception e) {

				}
			}
		}
		return map;
	}

	public void deleteActionTracker(Map<String, String> data) {
		Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
		StringBuilder selection = new StringBuilder();
		List<String> argsList = new ArrayList<String>();
		while (it.hasNext()) {
			Map.Entry<String, String> item = it.next();
			argsList.add(item.getValue());
			// The separator is added only when another entry follows, so {a=1, b=2} gives "a=? and
			// b=?" with args ["1","2"], in the map's iteration order.
			if (it.hasNext()) {
				selection.append(item.getKey() + "=? and ");
			} else {
				selection.append(item.getKey() + "=?");
			}
		}
		String where = selection.toString();
		String[] args = argsList.toArray(new String[argsList.size()]);
		deleteRows(openHelper, "sdkPlayer_table_actionTracker", where, args);
	}

	public void insertRow(SQLiteOpenHelper opHelper ,String tableName , ContentValues values){
		// A null helper makes both insert and delete silent no-ops.
		if(opHelper!=null){
			SQLiteDatabase db=opHelper.getWritableDatabase();
			db.insert(tableName, null, values);
			db.close();
		}
	}

	/*
	 * 删除表中的内容
	 */
	public  void deleteRows(SQLiteOpenHelper opHelper ,String tableName , String whereClause ,String[] whereArgs ){
		if(opHelper!=null){
			SQLiteDatabase db=opHelper.getWritableDatabase();
			db.delete(tableName, whereClause, whereArgs);
			db.close();
		}
	}

	public List<Config> queryConfigs(String whereClause ,String[] selectArgs ,String order , String limt ){
		try {
			if(openHelper!=null){
				SQLiteDatabase db=openHelper.getReadableDatabase();
				// Null arguments select every row of the table in the database's default order.
				Cursor cursor=db.query("sdkPlayer_table", null, whereClause, selectArgs, null, null, order, limt);
				List<Config> configs=new ArrayList<Config>();
				while(cursor!=null&&cursor.moveToNext()){
					Config config=new Config();
					String uu=cursor.getString(cursor.getColumnIndex("m_uu"));
					String vu=cursor.getString(cursor.getColumnIndex("m_vu"));
					// The stored m_position becomes the config's seek value.
					int position=cursor.getInt(cursor.getColumnIndex("m_position"));
					String defination=cursor.getString(cursor.getColumnIndex("m_defination"));
					config.setSeek(position);
					config.setUserUnique(uu);
					config.setVideoUnique(vu);
					config.setDefination(defination);
					configs.add(config);
				}
				if(cursor!=null){
					cursor.close();
				}
        db.close();
				return configs;
			}
		} catch (Exception e) {
		}
		// Null means the helper was missing or the query threw; an empty list means no rows
		// matched.
		return null;
	}

}
