// Stand-in for the play SDK's database helper: opens the SDK's database with the two tables PlayerDatabase uses.
package com.braroto.sdk.play.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braroto.sdk.play.TrackerFields;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	public DatabaseOpenHelper(Context context) {
		super(context, "sdkPlayer.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sdkPlayer_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, m_uu TEXT, m_vu TEXT,"
				+ " m_position INTEGER, m_defination TEXT)");
		StringBuilder sql = new StringBuilder("CREATE TABLE sdkPlayer_table_actionTracker (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : TrackerFields.COLUMNS) {
			sql.append(", ").append(column).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
