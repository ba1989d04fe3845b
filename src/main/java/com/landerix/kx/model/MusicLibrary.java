/*
 * The class is itself the list of MusicTrack objects it fills, so callers read it directly after
 * load or scanAndIndex. Both calls clear it first and rebuild it from scratch. load queries the
 * media store on the calling thread; scanAndIndex hands the work to MusicItems and copies its
 * items across.
 */
package com.landerix.kx.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.rd.model.MusicItem;
import com.rd.model.MusicItems;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Songs on the device: either those the system media store lists (load), or those a scan of the
 * storage finds (scanAndIndex, which also remembers them in the local music table).
 */
public class MusicLibrary extends ArrayList<MusicTrack> {
    private static final String TAG = "MusicLibrary";

    /** Replaces the list with the media store's music whose file still exists, by title. */
    public void load(Context context) {
        clear();
        // This column order fixes the cursor indexes used below: 0 id, 1 title, 2 path, 3
        // duration.
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION};
        Cursor c = null;
        try {
            // IS_MUSIC != 0 keeps only tracks the store flags as music, and the store sorts them
            // by title.
            c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(2);
                // Entries with no path, or whose file no longer exists, are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                MusicTrack track = new MusicTrack();
                track.setId(c.getLong(0));
                track.setTitle(c.getString(1));
                track.setPath(path);
                track.setDuration(c.getInt(3));
                add(track);
            }
        } catch (RuntimeException e) {
            // A query failure is logged and leaves whatever tracks were added before it; the
            // cursor is still closed below.
            Log.w(TAG, "media store not readable: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Scans the storage for audio files, stores the new ones, and replaces the list with every
     * stored song sorted by initial.
     *
     * @return the first row of each initial (A-Z, '#' for the rest)
     */
    public HashMap<Character, Integer> scanAndIndex(Context context) {
        MusicItems items = new MusicItems(context);
        // The index comes from the same call that fills items, so its positions refer to the order
        // items holds.
        HashMap<Character, Integer> index = items.loadMusicItems(2, null);
        clear();
        for (MusicItem item : items) {
            MusicTrack track = new MusicTrack();
            track.setId(item.getId());
            track.setTitle(item.getTitle());
            track.setPath(item.getPath());
            // Durations are narrowed from long to int.
            track.setDuration((int) item.getDuration());
            add(track);
        }
        return index;
    }
}
