/*
 * Keeps a local music list in the my_music_list table of the first database helper, with each row
 * keyed by the hash of its file path. Callers must call setDatabases before any other instance
 * method, because every query goes through the helpers list. getMusicList first calls migrateData
 * to move rows from the optional second database into the first. It then reads all rows and keeps
 * only those that validateItem accepts; validateItem may move a row to another storage root
 * through updatePath, or delete it. Both addMusic and getMusicList change addedCount, which
 * getAddedCount reports.
 */
package com.rd.music.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rd.dialog.StorageUtil;
import com.rd.dialog.StoragePaths;
import com.rd.model.MusicItem;

import java.io.File;
import java.util.ArrayList;

public final class MusicListStore {

    private static MusicListStore instance = null;

    /**
     * Index 0 is the database that every list read and write targets. Index 1 exists only when
     * setDatabases was given a non-null second helper, and only migrateData reads and empties it.
     */
    private ArrayList<ManagedDbHelper> helpers;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static MusicListStore getInstance() {
        if (null == instance) {
            instance = new MusicListStore();
        }
        return instance;
    }

    /**
     * 获取新增的歌曲数量
     * 
     * @return 新增的歌曲数量
     */
    public final int getAddedCount() {
        return addedCount;
    }

    /**
     * Each successful addMusic adds one. Each getMusicList resets it to how much the valid list
     * grew since the previous listing, never below zero.
     */
    private int addedCount;
    /**
     * Size of the valid list returned by the previous getMusicList call; it starts at 0.
     */
    private int lastListSize;

    /**
     * Replaces any earlier helper list, so the primary helper is always at index 0.
     */
    public final void setDatabases(ManagedDbHelper primary, ManagedDbHelper secondary) {
        /*
         * 保存两个数据库helper，第二个可以为空
         */
        helpers = new ArrayList<ManagedDbHelper>();
        helpers.add(primary);
        if (secondary != null) {
            helpers.add(secondary);
        }
    }

    /**
     * Drops any existing table first, so calling this erases every stored song. _duration is
     * stored as TEXT and read back with getLong.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS my_music_list";
        db.execSQL(sql);
        sql = "CREATE TABLE my_music_list (_id INTEGER PRIMARY KEY ,_title TEXT NOT NULL,_duration TEXT,_play_path TEXT NOT NULL)";
        db.execSQL(sql);
    }

    /**
     * Inserts only when no row has the same play path. Returns false both for a duplicate path and
     * for a failed insert.
     */
    public final boolean addMusic(MusicItem items) {
        boolean result = false;
        SQLiteDatabase db =helpers.get(0).getWritableDb();
        String selection = "_play_path=?";
        String[] selectionArgs = {
                String.valueOf(items.getPath())
        };
        Cursor c = db.query("my_music_list", null, selection, selectionArgs, null, null, null);
        boolean exist = c.getCount() > 0;
        c.close();
        if (!exist) {
            db = helpers.get(0).getWritableDb();
            ContentValues cv = new ContentValues();

            String title = items.getTitle();
            // Strips the text after the last dot, e.g. "song.live.mp3" becomes "song.live"; a
            // title with no dot is kept as is.
            if (title.lastIndexOf(".") != -1) {
                title = title.substring(0, title.lastIndexOf("."));
            }
            // The id is the path's String hashCode, so one path always maps to one id, which may be
            // negative. Two paths with equal hashes collide on the primary key, insert then
            // returns -1, and the result stays false.
            cv.put("_id", Integer.valueOf(items.getPath().hashCode()));
            cv.put("_title", title);
            cv.put("_duration", items.getDuration() + "");
            cv.put("_play_path", items.getPath());
            long ret = db.insert("my_music_list", null, cv);
            if (ret != -1) {
                result = true;
            }
            if (result) {
                addedCount = addedCount + 1;
            }
        }
        return result;
    }

    /**
     * Returns only items whose files pass validateItem. As a side effect, rows for missing files
     * are deleted or rewritten while the cursor is still being read.
     */
    public final ArrayList<MusicItem> getMusicList() {

        migrateData();
        SQLiteDatabase db =helpers.get(0).getReadableDb();
        Cursor c = db.query("my_music_list", null, null, null, null, null, null);
        ArrayList<MusicItem> itemList = new ArrayList<MusicItem>();
        MusicItem item = null;

        if (c != null) {
            while (c.moveToNext()) {
                item = new MusicItem();
                item.setId(c.getInt(c.getColumnIndex("_id")));
                item.setTitle(c.getString(c.getColumnIndex("_title")));
                item.setDuration(Long.valueOf(c.getLong(c
                        .getColumnIndex("_duration"))));
                item.setPath(c.getString(c.getColumnIndex("_play_path")));
                if (validateItem(item)) {
                    itemList.add(item);
                }
            }
            c.close();
            // E.g. if the previous list had 10 items and this one has 13, the count is 3; if this
            // one has 8, the value is -2 and is clamped to 0.
            addedCount = itemList.size() - lastListSize;
            if (addedCount < 0) {
                addedCount = 0;
            }
            lastListSize = itemList.size();
        }

        return itemList;
    }

    /**
     * Accepts an existing non-empty file at once. Otherwise it deletes an empty file, tries the
     * same relative path under one other storage root, and either re-keys the row to the found
     * file or deletes it.
     */
    private boolean validateItem(MusicItem items) {
        boolean result = false;
        if (null == items || null == items.getPath()) {
            return result;
        }
        File file = new File(items.getPath());
        if (!file.exists() || file.length() == 0) {
            if (file.exists() && file.length() == 0) {
                file.delete();
            }
            // 文件不存在时，尝试在其他存储路径下查找同一相对路径
            int index = StoragePaths.getPrimaryStoragePath().length();
            for (String root : StoragePaths.getStoragePaths()) {
                if (items.getPath().startsWith(root)) {
                    index = root.length();
                    break;
                }
            }
            // Splits the path into root and relative part, e.g. root "/storage/a" and path
            // "/storage/a/Music/x.mp3" give "/storage/a/" and "Music/x.mp3".
            if (items.getPath().length() > index) {
                String storagePath = items.getPath().substring(0, index);
                String file_path = items.getPath().substring(index);
                if (!storagePath.endsWith("/")) {
                    storagePath += "/";
                }
                if (file_path.startsWith("/")) {
                    file_path = file_path.substring(1);
                }
                // Only the first storage root that differs from the item's own root is tried as
                // the alternate location.
                for (String path : StoragePaths.getStoragePaths()) {
                    if (!path.endsWith("/")) {
                        path += "/";
                    }
                    if (!storagePath.equals(path)) {
                        file = new File(path, file_path);
                        break;
                    }
                }
            }

            // Neither the original nor the alternate file holds data, so the row is removed by its
            // id and the item is rejected.
            if (!file.exists() || file.length() == 0) {
                int id = items.getId();
                SQLiteDatabase db = helpers.get(0).getWritableDb();
                String selection = "_id=?";
                String[] selectionArgs = {
                        String.valueOf(id)
                };
                db.delete("my_music_list", selection, selectionArgs);
                return result;
            }

            // The row is re-keyed to the new path's hash first. An item whose duration is under
            // 1000 is still rejected, even though its row has already been updated.
            if (updatePath(items.getId(), file.getAbsolutePath())) {
                if (items.getDuration() < 1000) {
                    return result;
                }
                items.setId(file.getAbsolutePath().hashCode());
                items.setPath(file.getAbsolutePath());
            } else {
                return result;
            }
        }

        result = true;
        return result;
    }

    /**
     * Moves the row with the old id to the new path and sets its id to path.hashCode(), keeping
     * ids tied to paths. Exceptions, such as a key clash with an existing row, are caught and
     * reported as false.
     */
    private boolean updatePath(long id, String path) {
        boolean result = false;
        SQLiteDatabase db = helpers.get(0).getWritableDb();
        ContentValues cv = new ContentValues();
        cv.put("_id", Integer.valueOf(path.hashCode()));
        cv.put("_play_path", path);
        try {
            int ret = db.update("my_music_list", cv, "_id = ? ",
                    new String[] {
                        String.valueOf(id)
                    });
            if (ret > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Set for the duration of a migration so that a call made while one is running returns at
     * once.
     */
    private boolean syncing;

    /**
     * 将第二个数据库中的数据导入到第一个数据库
     */
    public final void migrateData() {
        if (syncing || helpers.size() <= 1) {
            return;
        }
        SQLiteDatabase db = helpers.get(1).getReadableDb();
        SQLiteDatabase inner =helpers.get(0).getWritableDb();
        // Both databases must already have the table; otherwise nothing is copied.
        if (!StorageUtil.hasTable(db, "my_music_list")
                || !StorageUtil.hasTable(inner, "my_music_list")) {
            return;
        }
        // The transaction covers only the source database; rows written to the first database by
        // replace stay there even if the loop fails.
        db.beginTransaction();
        syncing = true;
        Cursor c = db.query("my_music_list", null, null, null, null, null, null);
        if (null == c) {
            c.close();
            db.endTransaction();
            syncing = false;
            return;
        }
        try {
            while (c.moveToNext()) {
                MusicItem item = new MusicItem();
                item.setId(c.getInt(c.getColumnIndex("_id")));
                item.setTitle(c.getString(c.getColumnIndex("_title")));
                item.setDuration(Long.valueOf(c.getLong(c
                        .getColumnIndex("_duration"))));
                item.setPath(c.getString(c.getColumnIndex("_play_path")));
                boolean stored = false;
                ContentValues cv = new ContentValues();
                cv.put("_id", item.getId());
                cv.put("_title", item.getTitle());
                cv.put("_duration", item.getDuration() + "");
                cv.put("_play_path", item.getPath());
                // replace keeps the source row's id and overwrites any row with that id in the
                // first database. The source row is deleted only after it is stored, so a failed
                // copy is retried on the next migration.
                long ret = inner.replace("my_music_list", null, cv);
                stored = ret != -1;

                if (stored) {
                    db.delete("my_music_list", "_id = ? ",
                            new String[] {
                                Integer.toString(item.getId())
                            });
                }
            }
            // Reached only when the loop finishes. After an exception, endTransaction rolls back
            // the deletions made in the source.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
            db.endTransaction();
            syncing = false;
        }
    }

}
