/*
 * Stores downloaded web-music entries in external_webmusic_list, keyed by a caller-supplied music
 * id, together with url, local path, artist, name and download time. setDatabases must be called
 * before any other instance method. getWebMusicList first moves rows from the optional second
 * database into the primary one through saveWebMusic. It then lists the primary rows newest
 * download first, keeping only entries whose local file validateInfo finds or relocates to another
 * storage root. Single lookups, deletes and id listings use only the primary helper.
 */
package com.rd.music.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.rd.dialog.Logger2;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.StoragePaths;
import com.rd.model.WebMusicInfo;

import java.io.File;
import java.util.ArrayList;

public final class WebMusicStore {
    private static WebMusicStore instance = null;

    /**
     * The same object as helpers.get(0); every write and every query after migration goes through
     * it.
     */
    private ManagedDbHelper primaryHelper;

    /**
     * Holds the primary helper and, only when one was given, a second helper that getWebMusicList
     * drains.
     */
    private ArrayList<ManagedDbHelper> helpers;

    private WebMusicStore() {
    }
    
    public static WebMusicStore getInstance() {
        if (null == instance) {
            instance = new WebMusicStore();
        }
        return instance;
    }

    /**
     * Drops any existing table, so calling this erases all saved entries; failures are only
     * printed.
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            String sql = "DROP TABLE IF EXISTS external_webmusic_list";
            db.execSQL(sql);
            sql = "CREATE TABLE external_webmusic_list (_m_id LONG PRIMARY KEY,_url TEXT ,_localpath  TEXT ,_art TEXT ,_musicname TEXT ,_download_time LONG DEFAULT  0 )";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setDatabases(ManagedDbHelper primary, ManagedDbHelper secondary) {
        /*
         * 保存两个数据库helper，第二个可以为空
         */
        primaryHelper = primary;
        helpers = new ArrayList<ManagedDbHelper>();
        helpers.add(primary);
        if (null != secondary) {
            helpers.add(secondary);
        }
    }

    /**
     * replace overwrites any row with the same id, so saving again refreshes _download_time and
     * moves the entry to the top of getWebMusicList.
     */
    public final boolean saveWebMusic(long mid, String url, String localpath, String artname, String musicname) {
        boolean result = false;
        SQLiteDatabase db = primaryHelper.getWritableDb();
        ContentValues cv = new ContentValues();
        cv.put("_m_id", mid);
        cv.put("_url", url);
        cv.put("_localpath", localpath);
        cv.put("_art", artname);
        cv.put("_musicname", musicname);
        cv.put("_download_time", System.currentTimeMillis());
        long ret = db.replace("external_webmusic_list", null, cv);
        // replace returns the new row id, or -1 on failure; only a positive id counts as success.
        if (ret > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when a row with this id was actually removed.
     */
    public final boolean deleteWebMusic(long mid) {
        boolean result = false;
        SQLiteDatabase db = primaryHelper.getWritableDb();
        int ret = db.delete("external_webmusic_list", "_m_id = ? ",
                new String[] {
                    Long.toString(mid)
                });
        if (ret > 0) {
            result = true;
        }
        db.close();
        return result;
    }

    private boolean syncing;

    public final ArrayList<WebMusicInfo> getWebMusicList() {
        // Migration runs only when it is not already running and a second helper exists.
        if(!syncing && helpers!=null && helpers.size()>1) {
            SQLiteDatabase db = helpers.get(1).getReadableDb();
            SQLiteDatabase inner = helpers.get(0).getReadableDb();
            if (StorageUtil.hasTable(db, "external_webmusic_list")
                    && StorageUtil.hasTable(inner, "external_webmusic_list")) {
                // The transaction wraps only the source database. Migrated rows get the current
                // time as their download time, because readInfo does not read the stored one.
                db.beginTransaction();
                syncing = true;
                Cursor c = db.query("external_webmusic_list", null, null, null, null, null,
                        null);
                if (null == c) {
                    c.close();
                    db.endTransaction();
                    syncing = false;
                } else {
                    try {
                        while (c.moveToNext()) {
                            WebMusicInfo info = new WebMusicInfo();
                            readInfo(info, c);
                            boolean stored = saveWebMusic(info.getId(), info.getMusicUrl(),
                                    info.getLocalPath(), info.getArtName(), info.getMusicName());
                            // A source row is deleted only after its copy has been saved, so a
                            // failed save leaves it for the next call.
                            if (stored) {
                                db.delete("external_webmusic_list", "_m_id = ? ",
                                        new String[] { String.valueOf(info.getId()) });
                            }
                        }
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
        }
        ArrayList<WebMusicInfo> webMusicList = new ArrayList<WebMusicInfo>();
        if(primaryHelper != null) {
            SQLiteDatabase db = primaryHelper.getReadableDb();
            // Newest downloads come first, because of the descending _download_time order.
            Cursor c = db.query("external_webmusic_list", null, null, null, null, null,
                    "_download_time desc ");
            if (c != null) {
                WebMusicInfo info;
                while (c.moveToNext()) {
                    info = new WebMusicInfo();
                    readInfo(info, c);
                    if (validateInfo(info)) {
                        webMusicList.add(info);
                    }
                }
                c.close();
            }
        }
        return webMusicList;
    }

    /**
     * The id is passed as text and bound to the query. Returns null when there is no helper or no
     * matching row; only the first match is read.
     */
    public final WebMusicInfo getWebMusic(String mid) {
        if (primaryHelper == null) {
            return null;
        }
        SQLiteDatabase db = primaryHelper.getReadableDb();
        WebMusicInfo webMusic = null;
        Cursor c = db.query("external_webmusic_list", null, "_m_id = ?",
                new String[] {
                    mid
                }, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                webMusic = new WebMusicInfo();
                readInfo(webMusic, c);
            }
            c.close();
        }

        return webMusic;
    }

    /**
     * Builds a comma-separated id list, e.g. rows 5 and 9 give "5,9". An empty table gives an
     * empty string.
     */
    public final String getWebMusicIds() {
        StringBuffer contentBuffer = new StringBuffer();

        SQLiteDatabase db = primaryHelper.getReadableDb();
        String ids = "";

        Cursor c = db.query("external_webmusic_list", new String[] {
            "_m_id"
        }, null, null, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                contentBuffer.append(c.getLong(0) + ",");
            }
            c.close();
        }

        // Any row adds at least two characters, so this removes the trailing comma, e.g. "5,9,"
        // becomes "5,9".
        if (contentBuffer.length() > 1) {

            // 删除最后一个多出来的字符的逗号
            contentBuffer.deleteCharAt(contentBuffer.lastIndexOf(","));

            ids = contentBuffer.toString();
        }

        return ids;

    }

    /**
     * Reads by column position, following the column order in createTable: _m_id, _url,
     * _localpath, _art, _musicname. _download_time is not read.
     */
    private static void readInfo(WebMusicInfo info, Cursor c) {
        info.setId(c.getLong(0));
        info.setMusicUrl(c.getString(1));
        info.setLocalPath(c.getString(2));
        info.setArtName(c.getString(3));
        info.setMusicName(c.getString(4));
    }

    /**
     * Accepts an existing non-empty file. Otherwise it deletes an empty file and tries the same
     * relative path under the first other storage root. It then either stores the found path or
     * deletes the entry.
     */
    private boolean validateInfo(WebMusicInfo info) {
        boolean result = false;
        if (info == null
                || TextUtils.isEmpty(info.getLocalPath())) {
            return result;
        }
        File file = new File(info.getLocalPath());
        if (!file.exists() || file.length() == 0) {
            if (file.exists() && file.length() == 0) {
                file.delete();
            }

            // 文件不存在时，尝试在其他存储路径下查找同一相对路径
            int index = StoragePaths.getPrimaryStoragePath().length();
            for (String root : StoragePaths.getStoragePaths()) {
                if (info.getLocalPath().startsWith(root)) {
                    index = root.length();
                    break;
                }
            }
            // Splits the path at the chosen root length, e.g. "/storage/a/Music/x.mp3" with root
            // "/storage/a" gives "/storage/a/" and "Music/x.mp3".
            String storagePath = info.getLocalPath().substring(0, index);
            String file_path = info.getLocalPath().substring(index);
            if (!storagePath.endsWith("/")) {
                storagePath += "/";
            }
            if (file_path.startsWith("/")) {
                file_path = file_path.substring(1);
            }
            for (String path : StoragePaths.getStoragePaths()) {
                if (!path.endsWith("/")) {
                    path += "/";
                }
                if (!storagePath.equals(path)) {
                    file = new File(path, file_path);
                    break;
                }
            }

            // Neither location has data, so the entry is removed through deleteWebMusic and
            // rejected.
            if (!file.exists() || file.length() == 0) {
                deleteWebMusic(info.getId());
                return result;
            }

            long mid = info.getId();
            String localPath = file.getAbsolutePath();

            SQLiteDatabase db = primaryHelper.getWritableDb();
            ContentValues cv = new ContentValues();
            cv.put("_localpath", localPath);
            cv.put("_m_id", mid);
            // Inserts a row holding only the id and path when none exists, and is ignored when the
            // id is already present. The update then writes the path; rn counts the rows it
            // changed.
            db.insertWithOnConflict("external_webmusic_list", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            int rn = db.update("external_webmusic_list", cv, "_m_id=?",
                    new String[] {
                        String.valueOf(mid)
                    });
            db.close();

            Logger2.log("MusicExternalResource", "update id:" + mid + ",localpath:" + localPath);

            // The info takes the new path only when the update changed a row; otherwise the entry
            // is rejected.
            if (rn > 0) {
                info.setLocalPath(file.getAbsolutePath());
            } else {
                return result;
            }
        }
        
        result = true;
        return result;
    }
}
