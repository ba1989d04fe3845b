/*
 * Keeps past search keywords in the search_hository table behind a lazily built singleton.
 * addKeyword inserts a keyword only when the same text is not already stored. getHistory lists
 * entries newest first by _id, and clearHistory removes them all.
 */
package com.rd.search.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rd.dialog.Logger2;
import com.rd.model.HistoryInfo;

import java.util.ArrayList;

public final class SearchHistoryStore {
    private static SearchHistoryStore instance = null;

    private SearchDbHelper dbHelper;

    private final String tag = toString();

    private SearchHistoryStore(Context context) {
        dbHelper = new SearchDbHelper(context);
        // Opening the database here runs table creation when the store is first built.
        dbHelper.getWritableDatabase();
    }

    /**
     * The context from the first call builds the helper; contexts passed later are ignored.
     */
    public static SearchHistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryStore(context);
        }
        return instance;
    }

    public void addKeyword(String content) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        Cursor query = writableDatabase.query("search_hository", new String[]{"_content"}, "_content = ? ",
                new String[]{content}, null, null, "_id desc ");
        ArrayList<String> existDatas = new ArrayList<String>();
        if (query != null) {
            while (query.moveToNext()) {
                existDatas.add(query.getString(0));
            }
            query.close();
        }

        // An existing equal entry means nothing is inserted, so a repeated keyword keeps its old
        // position.
        if (!existDatas.contains(content)) {
            ContentValues values = new ContentValues();
            values.put("_content", content.trim());
            int id = (int) writableDatabase.insert("search_hository", null, values);
            // Later calls get an open database again through getWritableDatabase.
            writableDatabase.close();
            Logger2.log(tag, "add...." + id);
        }

        existDatas.clear();
    }

    public ArrayList<HistoryInfo> getHistory() {
        Cursor query = dbHelper.getWritableDatabase().query("search_hository", null, null, null, null, null, "_id desc ");
        // Null comes back only when the query returns no cursor; with no rows the result is an
        // empty list.
        ArrayList<HistoryInfo> histories = null;
        if (query != null) {
            histories = new ArrayList<HistoryInfo>();
            while (query.moveToNext()) {
                /*
                _id
                _content
                 */
                histories.add(new HistoryInfo(query.getString(1), query.getInt(0)));
            }
            query.close();
        }
        return histories;
    }

    public void clearHistory() {
        // A null where clause deletes every row and returns how many were removed.
        int delete = dbHelper.getWritableDatabase().delete("search_hository", null, null);
        Logger2.log(tag, "clear...." + delete);
    }
}
