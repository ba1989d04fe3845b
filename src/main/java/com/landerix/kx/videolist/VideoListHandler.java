/*
 * Keeps local video records in two places, the Android MediaStore video table and the video table
 * of the primary VideoDatabase, with the MediaStore row id used as the local _id. init must run
 * before any other call: it opens the primary database and, when a file of the same name exists in
 * the secondary directory, a second one, then hands both to the like-list and music stores.
 * insertVideo writes MediaStore first and reuses its id. loadVideos starts a background migration
 * from databases[1] into databases[0], then reads the primary rows newest first, repairs or drops
 * rows whose file is gone and refreshes fields from MediaStore. The update methods each change a
 * few columns of one row found by _id (updateCheckState by _vid and platform) on the primary
 * database.
 */
package com.landerix.kx.videolist;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.rd.dialog.Logger2;
import com.rd.dialog.StorageUtil;
import com.rd.dialog.StoragePaths;
import com.rd.dialog.TaskExecutor;
import com.rd.dialog.TimeUtil;
import com.rd.music.database.ExternalMusicSync;
import com.rd.music.database.MusicListStore;
import com.rd.music.database.WebMusicStore;
import com.rd.COn.LenientJsonObject;
import com.rd.model.IVideoItemInfo;
import com.rd.model.VideoPlatform;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.MobileSlideEditorJni;
import com.landerix.kx.model.VideoItem;
import com.landerix.kx.model.AppSettings;

import java.io.File;
import java.util.ArrayList;

public final class VideoListHandler {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static VideoListHandler instance = null;

    /**
     * All reads and writes of video rows go to this database.
     */
    private VideoDatabase primaryDb;
    /**
     * Assigned only when init finds a database of the same name in the secondary directory; it
     * serves as a migration source.
     */
    private VideoDatabase secondaryDb;
    /**
     * Application context kept by init; deleteVideo uses it for its ContentResolver, so it is null
     * until init has run.
     */
    private Context appContext;

    /**
     * databases[0] 为主数据库；若存在 databases[1]，其数据会被迁移到 databases[0]。
     */
    public ArrayList<VideoDatabase> databases = new ArrayList<VideoDatabase>();

    private VideoListHandler() {
    }

    public static VideoListHandler getInstance() {
        if (instance == null) {
            instance = new VideoListHandler();
        }
        return instance;
    }

    public void init(Context context) {

        // Holding the application context instead of an Activity keeps the singleton from holding
        // an Activity after it ends.
        context = context.getApplicationContext();
        // Clearing first keeps a repeated init from adding the same kind of database twice.
        databases.clear();

        primaryDb = new VideoDatabase(context, StorageUtil.getPrimaryDbDir());
        databases.add(primaryDb);

        if (StorageUtil.databaseExists(VideoDatabase.name)) {
            secondaryDb = new VideoDatabase(context, StorageUtil.getSecondaryDbDir());
            databases.add(secondaryDb);
        }

        this.appContext = context;
        // These stores get the same handles, so they must be set after both databases have been
        // created.
        ZanListStore.getInstance().setup(appContext, databases);
        MusicListStore.getInstance().setDatabases(primaryDb, secondaryDb);
        ExternalMusicSync.getInstance().setDatabases(primaryDb, secondaryDb);
        WebMusicStore.getInstance().setDatabases(primaryDb, secondaryDb);
    }

    /**
     * Closes the primary database and empties the list, after which migrateData and releaseAll
     * return at once because the list holds no second database.
     */
    public void close() {
        if (primaryDb != null) {
            primaryDb.closeDatabase();
        }
        if (databases != null) {
            databases.clear();
        }
    }

    /**
     * 保存视频信息,并插入相册数据库
     *
     * @param context context
     * @param video   video entity
     * @return true for ok
     */
    public boolean insertVideo(Context context, IVideoItemInfo video) {

        boolean rtn = false;

        // A null video returns false with nothing written.
        if (video == null) {
            return rtn;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, video.getTitle("未定义"));
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, video.getVideoUrl());
        values.put(MediaStore.Video.Media.ARTIST, video.getAuthor());
        // DATE_TAKEN falls back to the current time in milliseconds, as a string, when the video
        // has no time.
        values.put(MediaStore.Video.Media.DATE_TAKEN, video.getTime() == null ? String.valueOf(System.currentTimeMillis()) : video.getTime());
        values.put(MediaStore.Video.Media.DESCRIPTION, video.getDescription());
        values.put(MediaStore.Video.Media.TAGS, video.getLocation(""));
        values.put(MediaStore.Video.Media.LATITUDE, video.getLat());
        values.put(MediaStore.Video.Media.LONGITUDE, video.getLon());
        values.put(MediaStore.Video.Media.DURATION, video.getDuration());
        values.put(MediaStore.Video.Media.WIDTH, video.getWidth());
        values.put(MediaStore.Video.Media.HEIGHT, video.getHeight());

        try {
            // MediaStore is written first because its new row id becomes the local _id.
            Uri videoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (videoUri != null) {
                // parseId takes the last path segment of the returned Uri, e.g. .../video/media/57
                // gives 57, which is also stored back on the video.
                long nid = ContentUris.parseId(videoUri);
                video.setId(nid);
                {
                    // Storing the MediaStore id as _id lets loadVideos look the row up again by
                    // MediaStore.Video.Media._ID.
                    SQLiteDatabase db = primaryDb.openWritable();

                    ContentValues values2 = new ContentValues(6);
                    values2.put("_id", nid);
                    values2.put("_title", video.getTitle("标题"));
                    values2.put("_author", video.getAuthor());
                    values2.put("_author_head_icon", video.getHead());
                    values2.put("_location", video.getLocation(""));
                    values2.put("_video_snapshot_times", video.getVideoshotTimesString());
                    values2.put("_date", video.getTime());
                    values2.put("_duration", video.getDuration());
                    values2.put("_data_path", video.getVideoUrl());
                    values2.put("_width", video.getWidth());
                    values2.put("_height", video.getHeight());
                    values2.put("_upload_status", video.getUploadStatus());

                    // insert returns the new row id or -1 on failure, so > 0 means the local row
                    // was written.
                    final boolean ok = db.insert(VideoDatabase.shortVideoTabName, null, values2) > 0;

                    if (ok) {
                        // 设置新数据标志
                        AppSettings.setNewLocalVideo(true);
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Tells gallery apps that a new video Uri exists so they refresh.
                    context.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", videoUri));//广播通知 gallary 刷新
                }

                // Metadata is written into the MP4 file natively only when a MediaStore id was
                // obtained and AppHelper reports ready; the ARTIST value is passed for two of the
                // arguments.
                if (nid > 0 && AppHelper.isReady()) {
                    MobileSlideEditorJni.setMP4Metadata(values.getAsString(MediaStore.Video.Media.DATA),
                            values.getAsString(MediaStore.Video.Media.TITLE),
                            values.getAsString(MediaStore.Video.Media.ARTIST),
                            values.getAsString(MediaStore.Video.Media.ARTIST),
                            values.getAsString(MediaStore.Video.Media.TAGS),
                            "sampleapp",
                            "samplevendor,2012-2016,sampleapp,media.example",
                            values.getAsString(MediaStore.Video.Media.DESCRIPTION));
                }
            }
            // true means no exception was thrown; it is also returned when the resolver gives back
            // a null Uri.
            rtn = true;
        } catch (Exception e) {
        }
        return rtn;
    }

    /**
     * 删除视频信息
     */
    public boolean deleteVideo(IVideoItemInfo video) {

        // Only ids above zero touch anything; the method returns true in every case.
        if (video.getId() > 0) {

            // Removes the MediaStore row, then the local row with the same id, then the file
            // itself.
            appContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=" + video.getId(), null);

            deleteById(video.getId());

            File f = new File(video.getVideoUrl());
            if (f.exists()) {

                f.delete();
            }
        }

        return true;
    }

    /**
     * 从数据库获取数据
     */
    public ArrayList<VideoItem> loadVideos(Context context) {

        // migrateData only schedules a background task, so rows still in the secondary database
        // are not part of this load.
        migrateData();
        // loadAllItems has already dropped rows whose file was missing and could not be moved to
        // another root.
        final ArrayList<VideoItem> list = loadAllItems();

        for (int i = 0; i < list.size(); i++) {

            final IVideoItemInfo item = list.get(i);

            if (item.getId() > 0) {

                // One MediaStore query per item, keyed by the shared id.
                final Cursor c2 = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATE_TAKEN,
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.ARTIST,
                                MediaStore.Video.Media.DURATION,
                                MediaStore.Video.Media.LATITUDE,
                                MediaStore.Video.Media.LONGITUDE,
                                MediaStore.Video.Media.TAGS,
                                MediaStore.Video.Media.DESCRIPTION,
                                MediaStore.Video.Media.WIDTH,
                                MediaStore.Video.Media.HEIGHT
                        },
                        MediaStore.Video.Media._ID + "=?", new String[]{String.valueOf(item.getId())},
                        null);
                try {

                    if (c2 != null && c2.moveToFirst()) {

                        // A title stored locally wins; the MediaStore title is used only when the
                        // local one is empty.
                        item.setTitle(TextUtils.isEmpty(item.getTitle()) ? c2.getString(0) : item.getTitle());
                        // DATE_TAKEN (column 1) is read twice: as a long for the formatted time
                        // and as the raw string for the publish time.
                        item.setTime(TimeUtil.formatDate(c2.getLong(1)));
                        item.setPubTime(c2.getString(1));
                        // The MediaStore path replaces the one found in the local table.
                        item.setVideoUrl(c2.getString(2));
                        item.setLat(c2.getString(5));
                        item.setLon(c2.getString(6));
                        item.setDescription(c2.getString(8));
                        item.setDuration(c2.getInt(4));
                        item.setWidth(c2.getInt(9));
                        item.setHeight(c2.getInt(10));

                    } else {

                        // With no MediaStore row, the item is kept while its file still exists;
                        // otherwise its local row is deleted and it leaves the list.
                        if (!AppHelper.fileExists(item.getVideoUrl())) {

                            deleteById(item.getId());
                            // i-- undoes the loop's i++ so the element that slid into this index
                            // is not skipped, e.g. removing index 3 moves index 4 to 3 and the
                            // next pass reads 3 again.
                            list.remove(i--);
                        }
                    }

                } catch (Exception e) {

                    // A failure on one item is printed and the loop goes on with the next.
                    e.printStackTrace();

                } finally {

                    if (c2 != null) {
                        c2.close();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 从数据库中获取所有视频信息
     */
    private ArrayList<VideoItem> loadAllItems() {

        final ArrayList<VideoItem> list = new ArrayList<VideoItem>();

        Cursor cursor = null;
        try {
            // Only the primary database is read; migrated rows appear once the background
            // migration has moved them.
            final SQLiteDatabase db = primaryDb.openReadable();
            //按日期排序
            cursor = db.query(VideoDatabase.shortVideoTabName, new String[]{"_id", "_vid", "_check", "_title", "_author", "_location", "_video_platform", "_video_snapshot_times",
                            "_author_head_icon", "_data_path", "_date", "_duration", "_width", "_height", "_upload_status"},
                    null, null, null, null, "_date DESC");

            // The getX indexes below follow the projection order above, so a new column must be
            // added to both in the same position.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final VideoItem item = new VideoItem();

                    item.setId(cursor.getLong(0));
                    item.setVid(cursor.getString(1));
                    item.setCheck(cursor.getInt(2));
                    item.setTitle(cursor.getString(3));
                    item.setAuthor(cursor.getString(4));
                    item.setLocation(cursor.getString(5));
                    // The platform is stored as its ordinal and turned back into the enum here.
                    item.setPlatform(VideoPlatform.valueOf(cursor.getInt(6)));
                    item.setVideoshotTimes(cursor.getString(7));
                    item.setHead(cursor.getString(8));
                    item.setVideoUrl(cursor.getString(9));
                    // _date holds a long that TimeUtil.formatDate turns into display text.
                    item.setTime(TimeUtil.formatDate(cursor.getLong(10)));
                    item.setDuration(cursor.getLong(11));
                    item.setWidth(cursor.getInt(12));
                    item.setHeight(cursor.getInt(13));
                    item.setUploadStatus(cursor.getString(14));

                    // _upload_status holds JSON text; its uploadFileid key becomes the fid, and an
                    // empty status or a missing key gives an empty fid.
                    final String uploadStatus = item.getUploadStatus();
                    if (!TextUtils.isEmpty(uploadStatus)) {
                        final LenientJsonObject json = new LenientJsonObject(uploadStatus);
                        if (json.has("uploadFileid")) {
                            item.setFid(json.getString("uploadFileid"));
                        } else {
                            item.setFid("");
                        }
                    } else {
                        item.setFid("");
                    }

                    // repairVideoPath may rewrite _data_path or delete the row, so only items
                    // whose file exists are returned.
                    if (repairVideoPath(item)) {
                        //只添加找到物理视频的记录
                        list.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so an exception on one row ends loading there and the
            // rows collected so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 尝试修复视频路径
     *
     * @return 视频文件存在返回 true，否则返回 false
     */
    private boolean repairVideoPath(VideoItem item) {

        // No path means the file cannot be checked, so the item is dropped without touching the
        // database.
        if (item == null || item.getVideoUrl() == null) {
            return false;
        }

        final File videoFile = new File(item.getVideoUrl());

        // A file that exists and is not empty returns true with nothing changed.
        if (!videoFile.exists() ||
                videoFile.length() == 0) {

            //如果是空文件，删除并尝试修复
            if (videoFile.exists() &&
                    videoFile.length() == 0) {

                // A zero-length file is deleted before another root is tried.
                videoFile.delete();
            }

            // The first rl characters of the path are taken as the old root, whatever they are;
            // e.g. root "/storage/emulated/0" (19 chars) with path "/storage/emulated/0/kx/a.mp4"
            // gives pre "/storage/emulated/0/" and path_sub "kx/a.mp4".
            final String root = StoragePaths.getCurrentRoot();
            final int rl = root.length();
            // A path shorter than the root returns false and leaves the row in place.
            if (item.getVideoUrl().length() < rl) {
                return false;
            }
            final String old_root = item.getVideoUrl().substring(0, rl);
            final String new_path_sub = item.getVideoUrl().substring(rl);
            final String pre = old_root.endsWith("/") ? old_root : old_root + "/";
            final String path_sub = new_path_sub.startsWith("/") ? new_path_sub.substring(1) : new_path_sub;

            File newPathFile = videoFile;
            // The first root that differs from the old prefix is the only candidate tried; if
            // every root equals it, newPathFile stays the original missing file.
            for (String nroot : StoragePaths.getRoots()) {
                if (!nroot.endsWith("/")) {
                    nroot += "/";
                }
                if (!pre.equals(nroot)) {
                    //换根，追加子路径
                    final File file2 = new File(nroot, path_sub);
                    newPathFile = file2;
                    break;
                }
            }

            // When the candidate is also missing or empty, the row is deleted so it is not checked
            // again.
            if (!newPathFile.exists()
                    || newPathFile.length() == 0) {
                //找不到则删除该记录
                deleteById(item.getId());
                return false;
            }

            final long id = item.getId();
            final String new_path = newPathFile.getAbsolutePath();
            final SQLiteDatabase db = primaryDb.openWritable();

            ContentValues cv = new ContentValues();
            cv.put("_data_path", new_path);

            // The new path is stored first; the item's path changes only if the update hit a row.
            final boolean ok = db.update(VideoDatabase.shortVideoTabName, cv, "_id=?", new String[]{String.valueOf(id)}) > 0;
            Logger2.debug("VideoListHandle", "update vid-nid:" + id + ",path:" + new_path);

            if (!ok) {
                return false;
            }

            item.setVideoUrl(newPathFile.getAbsolutePath());
        }

        return true;
    }

    /**
     * 更新审核状态
     */
    public void updateCheckState(VideoPlatform platform, String vIds) {

        SQLiteDatabase db = primaryDb.openWritable();

        ContentValues values = new ContentValues(1);
        // Check state 2 is set on every row with this _vid and platform, not by _id.
        values.put("_check", 2);

        // The platform is matched by ordinal, so the order of the VideoPlatform constants fixes
        // what stored values mean.
        db.update(VideoDatabase.shortVideoTabName, values, "_vid=? AND _video_platform = ?", new String[]{vIds, String.valueOf(platform.ordinal())});
        Logger2.debug("VideoListHandle", "update vid-vId:" + vIds);
    }

    /**
     * 更新标题
     */
    public void updateTitle(long id, String title) {

        SQLiteDatabase db = primaryDb.openWritable();

        ContentValues values = new ContentValues(1);
        values.put("_title", title);

        db.update(VideoDatabase.shortVideoTabName, values, "_id=? ", new String[]{String.valueOf(id)});
    }

    /**
     * 更新作者
     */
    public void updateAuthor(long id, String author, String head) {

        final SQLiteDatabase db = primaryDb.openWritable();

        ContentValues values = new ContentValues(2);
        values.put("_author", author);
        values.put("_author_head_icon", head);

        db.update(VideoDatabase.shortVideoTabName, values, "_id=?", new String[]{String.valueOf(id)});
        Logger2.debug("VideoListHandle", "update author name id:" + id);
    }

    /**
     * 标记这个视频为已上传
     */
    public void markUploaded(String nid, String uploadStatus) {

        // Returns silently when init has not run or the database cannot be opened for writing.
        if (primaryDb == null) {
            return;
        }

        final SQLiteDatabase db = primaryDb.openWritable();
        if (db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        // Marks the row with check state 1 and stores the upload status JSON that loadAllItems
        // later reads the fid from.
        values.put("_check", 1);
        values.put("_upload_status", uploadStatus);
        // nid is the _id as text.
        db.update(VideoDatabase.shortVideoTabName, values, "_id=?", new String[]{nid});
    }

    public void updateVid(long nid, String vid, VideoPlatform platform) {

        final SQLiteDatabase db = primaryDb.openWritable();

        ContentValues values = new ContentValues(2);
        values.put("_vid", vid);
        // A new vid puts the check state back to 0 along with the platform ordinal.
        values.put("_check", 0);
        values.put("_video_platform", platform.ordinal());

        db.update(VideoDatabase.shortVideoTabName, values, "_id=?", new String[]{String.valueOf(nid)});
        Logger2.debug("VideoListHandle", "update vid-nid:" + nid + "vid:" + vid + ",platform:" + platform.toString());
    }

    /**
     * 按指定ID删除信息
     */
    private void deleteById(long id) {

        final SQLiteDatabase db = primaryDb.openWritable();
        // _id is the primary key, so 1 is the expected count; 0 means the row was already gone and
        // is logged as an error.
        int num = db.delete(VideoDatabase.shortVideoTabName, "_id=?", new String[]{String.valueOf(id)});
        if (num == 1) {
            Logger2.debug("deleteID", "db delete id ok");
        } else {
            Log.e("delete ID", "db delete id failed");
        }
    }

    public boolean resetVideoInfo(IVideoItemInfo videoItemInfo) {
        long id = videoItemInfo.getId();
        SQLiteDatabase db = primaryDb.openWritable();
        ContentValues values = new ContentValues(2);
        // Clears the vid, check state, platform and upload status in one update.
        values.put("_vid", "");
        values.put("_check", 0);
        values.put("_video_platform", 0);
        values.put("_upload_status", "");
        String[] args = new String[]{String.valueOf(id)};
        // Success needs exactly one row updated, and only then is the in-memory item reset to
        // match.
        boolean success = db.update(VideoDatabase.shortVideoTabName, values, "_id=?", args) == 1;
        if (success) {
            videoItemInfo.setFid("");
            videoItemInfo.setVid("");
            videoItemInfo.setCheck(0);
            videoItemInfo.setPlatform(VideoPlatform.WOLE);
        }
        return success;
    }

    public void updateUploadStatus(long id, String uploadStatus) {
        final SQLiteDatabase db = primaryDb.openWritable();

        ContentValues values = new ContentValues(2);
        // Replaces the upload status JSON of one row.
        values.put("_upload_status", uploadStatus);

        db.update(VideoDatabase.shortVideoTabName, values, "_id=?", new String[]{String.valueOf(id)});
        Logger2.debug("VideoListHandle", "update vid-nid:" + id + ",UploadStatus:" + uploadStatus);
    }

    public void updateLocation(long id, String location) {
        final SQLiteDatabase db = primaryDb.openWritable();

        ContentValues values = new ContentValues(2);
        // Replaces the location text of one row.
        values.put("_location", location);

        db.update(VideoDatabase.shortVideoTabName, values, "_id=?", new String[]{String.valueOf(id)});
        Logger2.debug("VideoListHandle", "update vid-nid:" + id + ",location:" + location);
    }

    /**
     * Set by the migration task once its source transaction begins and cleared when it ends; while
     * set, migrateData and releaseAll return at once.
     */
    private boolean migrating;

    private void migrateData() {

        if (migrating) {
            return;
        }
        else if (databases.size() <= 1) {
            return;
        }
        else {
            // Runs on TaskExecutor so loadVideos does not wait for the copy.
            TaskExecutor.execute(new Runnable() {

                @Override
                public void run() {

                    final SQLiteDatabase srcdb = databases.get(1).openReadable();//迁移源库
                    final SQLiteDatabase dstdb = databases.get(0).openWritable();//迁移目标库

                    // Both tables must exist, otherwise the task returns before any transaction
                    // starts.
                    if (!StorageUtil.tableExists(srcdb, VideoDatabase.shortVideoTabName) || !StorageUtil.tableExists(dstdb, VideoDatabase.shortVideoTabName)) {
                        return;
                    }

                    // Only the source is inside a transaction; each replace on the destination
                    // commits by itself.
                    srcdb.beginTransaction();
                    migrating = true;

                    // Same projection and index order as loadAllItems.
                    final Cursor cursor = srcdb.query(VideoDatabase.shortVideoTabName,
                            new String[]{"_id", "_vid", "_check", "_title", "_author", "_location", "_video_platform", "_video_snapshot_times",
                                    "_author_head_icon", "_data_path", "_date", "_duration", "_width", "_height", "_upload_status"},
                            null, null, null, null, null);

                    if (cursor != null) {

                        try {

                            while (cursor.moveToNext()) {

                                final VideoItem item = new VideoItem();

                                item.setId(cursor.getLong(0));
                                item.setVid(cursor.getString(1));
                                item.setCheck(cursor.getInt(2));
                                item.setTitle(cursor.getString(3));
                                item.setAuthor(cursor.getString(4));
                                item.setLocation(cursor.getString(5));
                                item.setPlatform(VideoPlatform.valueOf(cursor.getInt(6)));
                                item.setVideoshotTimes(cursor.getString(7));
                                item.setHead(cursor.getString(8));
                                item.setVideoUrl(cursor.getString(9));
                                // _date is copied as the raw stored text, not formatted, so the
                                // destination keeps the original value.
                                item.setTime(cursor.getString(10));
                                item.setDuration(cursor.getLong(11));
                                item.setWidth(cursor.getInt(12));
                                item.setHeight(cursor.getInt(13));
                                item.setUploadStatus(cursor.getString(14));

                                ContentValues values = new ContentValues();
                                values.put("_id", item.getId());
                                values.put("_vid", item.getVid());
                                values.put("_check", item.getCheck());
                                values.put("_title", item.getTitle());
                                values.put("_author", item.getAuthor());
                                values.put("_location", item.getLocation(""));
                                values.put("_video_platform", item.getPlatform().ordinal());
                                values.put("_video_snapshot_times", item.getVideoshotTimesString());
                                values.put("_author_head_icon", item.getHead());
                                values.put("_date", item.getTime());
                                values.put("_duration", item.getDuration());
                                values.put("_data_path", item.getVideoUrl());
                                values.put("_width", item.getWidth());
                                values.put("_height", item.getHeight());
                                values.put("_upload_status", item.getUploadStatus());

                                // 写入目标库成功后再从源库删除
                                final boolean ok = dstdb.replace(VideoDatabase.shortVideoTabName, null, values) > 0;
                                if (ok) {
                                    srcdb.delete(VideoDatabase.shortVideoTabName, "_id=?", new String[]{String.valueOf(item.getId())});
                                }
                            }

                            // Marked successful only after the whole cursor is read; on an
                            // exception endTransaction rolls back the source deletions while the
                            // copied rows stay, and a later run replaces them again by _id.
                            srcdb.setTransactionSuccessful();

                        } catch (Exception e) {

                            Log.w("VideoListHandler", "Move_Data_Table exception>>" + e.getMessage());

                        } finally {

                            cursor.close();
                            // Ends the source transaction in every case, committing the deletions
                            // only when it was marked successful.
                            srcdb.endTransaction();

                            migrating = false;
                        }
                    } else {
                        cursor.close();
                        srcdb.endTransaction();
                        migrating = false;
                    }
                }
            });
        }
    }

    public void releaseAll() {

        if (migrating) {
            return;
        } else if (databases.size() <= 1) {
            return;
        } else {

            // Runs the like-list and music migrations and then this class's migration on a
            // background task; migrateData itself schedules one more task.
            TaskExecutor.execute(new Runnable() {

                @Override
                public void run() {

                    ZanListStore.getInstance().migrate();
                    ExternalMusicSync.getInstance().sync();
                    MusicListStore.getInstance().migrateData();
                    migrateData();
                }
            });
        }
    }
}
