/*
 * Opens the database internal_kx.db at schema version 1. On first creation it builds the table
 * search_hository, with an integer primary key _id and a text column _content.
 */
package com.rd.search.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/*
默认创建的数据库名称
Version code 1
 */
public final class SearchDbHelper extends SQLiteOpenHelper {

    public SearchDbHelper(Context context) {
        super(context, "internal_kx.db", null, 1);
    }

    // 你在这并没有看到Android创建数据库的行为，
    // 因为Android只有在使用SQLiteDatabase数据库管理对象的时候才去创建、升级数据库
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQL Statement to create a search histroy table.
        db.execSQL("CREATE TABLE search_hository (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY," +
                "_content TEXT" +
                " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
