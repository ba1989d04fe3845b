/*
 * Builds the song list in two ways. loadAssetsMusic copies each bundled asset into app storage
 * once and lists the copies. loadMusicItems can first walk storage folders on the caller's thread
 * and save each audio file it finds through MusicListStore; it then reloads the list from that
 * store, sorts it and returns a letter-to-row index. Another thread can stop a scan through
 * setIsCancel, because the cancelled flag is checked between folders and between files. The
 * listener set with setOnShowScanFileInterface hears each folder as it is entered and the total
 * number added.
 */
package com.rd.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.rd.dialog.StoragePaths;
import com.rd.music.database.MusicListStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * A list of songs: the built-in ones shipped in the assets folder "music", or the local ones
 * kept in the my_music_list table, which a scan of the storage fills.
 */
public class MusicItems extends ArrayList<MusicItem> {
    private static final String TAG = "MusicItems";
    private static final String ASSET_DIR = "music";
    /**
     * Matched against the lower-cased name, so "Song.MP3" counts as audio just as "song.mp3" does.
     */
    private static final String[] AUDIO_SUFFIXES = {".mp3", ".m4a", ".aac", ".wav", ".ogg", ".amr", ".flac"};
    /**
     * The root is scanned at depth 0, so the root and folders up to 8 levels below it are read,
     * and anything deeper is skipped.
     */
    private static final int MAX_DEPTH = 8;

    /**
     * Used only by scan to add the app's own external music folder, so an instance made with the
     * no-argument constructor leaves that folder out.
     */
    private Context context;
    /**
     * Volatile so that a cancel set on another thread is seen by the thread running the scan.
     */
    private volatile boolean cancelled;
    private OnShowScanFileInterface scanListener;

    public MusicItems() {
    }

    public MusicItems(Context context) {
        this.context = context;
    }

    public void setIsCancel(boolean cancel) {
        cancelled = cancel;
    }

    public void setOnShowScanFileInterface(OnShowScanFileInterface listener) {
        scanListener = listener;
    }

    /**
     * Fills the list with the built-in songs: every file of the assets folder "music", copied
     * once into the app's files so that it can be played by path.
     */
    public void loadAssetsMusic(Context context) {
        // Cleared first, so the list never keeps songs from an earlier load, even when the method
        // returns early below.
        clear();
        AssetManager assets = context.getAssets();
        String[] names;
        try {
            names = assets.list(ASSET_DIR);
        } catch (IOException e) {
            // A folder that cannot be listed is treated as having no songs, and the list stays
            // empty.
            names = null;
        }
        if (names == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), ASSET_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        for (String name : names) {
            File target = new File(dir, name);
            // An existing copy is reused as it is, without being checked. When a copy fails, that
            // asset is left out and the loop moves on to the next one.
            if (!target.exists() && !copyAsset(assets, ASSET_DIR + "/" + name, target)) {
                continue;
            }
            MusicItem item = new MusicItem();
            item.setPath(target.getAbsolutePath());
            // The id is the hash of the path, so the same path always gets the same id, though two
            // different paths can share one.
            item.setId(item.getPath().hashCode());
            // The title drops the suffix: "rain.mp3" becomes "rain".
            item.setTitle(stripSuffix(name));
            item.setAssetsName(name);
            item.setDuration(readDuration(target.getAbsolutePath()));
            add(item);
        }
    }

    /**
     * mode 1: fills the list with the stored local songs. mode 2: first scans folder (every
     * storage root when null) for audio files and stores the new ones, telling the scan listener
     * each folder and at the end the number added, then fills the list as in mode 1.
     *
     * @return the first row of each initial (A-Z, '#' for the rest), the list being sorted so
     */
    public HashMap<Character, Integer> loadMusicItems(int mode, String folder) {
        if (mode == 2) {
            // Reset so that a cancel left over from an earlier scan does not stop this one at
            // once. A setIsCancel(true) made before this call is therefore lost.
            cancelled = false;
            scan(folder);
        }
        // The list always comes from the store, even after a scan, so it also holds songs saved by
        // earlier scans. Any mode other than 2 skips the scan.
        ArrayList<MusicItem> stored = MusicListStore.getInstance().getMusicList();
        clear();
        addAll(stored);
        // The sort puts initials A to Z first and '#' after every letter, then orders by title
        // ignoring case; a null title counts as "". For example, "beta", "9x" and "Alpha" sort to
        // Alpha, beta, 9x.
        Collections.sort(this, new Comparator<MusicItem>() {
            @Override
            public int compare(MusicItem a, MusicItem b) {
                char la = initialOf(a.getTitle());
                char lb = initialOf(b.getTitle());
                if (la != lb) {
                    // Both initials lie in 'A'..'Z' on this path, so their difference is small and
                    // keeps the sign of their order.
                    return la == '#' ? 1 : lb == '#' ? -1 : la - lb;
                }
                String ta = a.getTitle() == null ? "" : a.getTitle();
                String tb = b.getTitle() == null ? "" : b.getTitle();
                return ta.compareToIgnoreCase(tb);
            }
        });
        // Because the list is sorted, the first row for each initial is where its group starts:
        // Alpha, beta, 9x gives {A=0, B=1, #=2}.
        HashMap<Character, Integer> index = new HashMap<Character, Integer>();
        for (int i = 0; i < size(); i++) {
            Character letter = initialOf(get(i).getTitle());
            if (!index.containsKey(letter)) {
                index.put(letter, i);
            }
        }
        return index;
    }

    private void scan(String folder) {
        ArrayList<File> roots = new ArrayList<File>();
        // A given folder replaces the default roots entirely.
        if (folder != null) {
            roots.add(new File(folder));
        } else {
            for (String root : StoragePaths.getStoragePaths()) {
                roots.add(new File(root));
            }
            if (context != null) {
                File own = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                if (own != null) {
                    roots.add(own);
                }
            }
        }
        int added = 0;
        for (File root : roots) {
            if (cancelled) {
                break;
            }
            added += scanDir(root, 0);
        }
        // The count is reported even after a cancel, and then holds the number of songs saved
        // before the scan stopped.
        if (scanListener != null) {
            scanListener.scanNewFileNum(added);
        }
    }

    private int scanDir(File dir, int depth) {
        // A null entry, a non-folder or a folder past MAX_DEPTH adds nothing and is not reported
        // to the listener.
        if (cancelled || dir == null || !dir.isDirectory() || depth > MAX_DEPTH) {
            return 0;
        }
        if (scanListener != null) {
            scanListener.scanFilePath(dir.getAbsolutePath());
        }
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that cannot be read, and such a folder counts as
        // empty.
        if (files == null) {
            return 0;
        }
        int added = 0;
        for (File f : files) {
            if (cancelled) {
                break;
            }
            // Hidden entries, files and folders alike, are skipped, so nothing under a hidden
            // folder is scanned.
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                added += scanDir(f, depth + 1);
            } else if (isAudio(f) && f.length() > 0) {
                MusicItem item = new MusicItem();
                item.setPath(f.getAbsolutePath());
                item.setId(item.getPath().hashCode());
                // The title here is the full file name with its suffix, unlike the asset titles.
                item.setTitle(f.getName());
                item.setDuration(readDuration(f.getAbsolutePath()));
                // Only songs that addMusic accepts with true are counted.
                if (MusicListStore.getInstance().addMusic(item)) {
                    added++;
                }
            }
        }
        return added;
    }

    private static boolean isAudio(File f) {
        String name = f.getName().toLowerCase(Locale.US);
        for (String suffix : AUDIO_SUFFIXES) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    static char initialOf(String title) {
        if (title != null && title.length() > 0) {
            // A first character that stays outside A to Z after upper-casing, such as 'é' or '9',
            // files the title under '#'.
            char c = Character.toUpperCase(title.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return c;
            }
        }
        return '#';
    }

    private static String stripSuffix(String name) {
        int dot = name.lastIndexOf('.');
        // With dot > 0, ".hidden" stays whole and a name without a dot is returned unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Duration in ms as the file's metadata gives it, 0 when unreadable. */
    static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A value that is not a number makes parseLong throw NumberFormatException, a
            // RuntimeException, so the catch below returns 0 for it.
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Released in finally; any error from release is ignored so that it cannot replace
                // the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean copyAsset(AssetManager assets, String assetPath, File target) {
        // The copy is written to a ".part" file and renamed only when complete, so an interrupted
        // copy never leaves a target file that the exists check would later reuse.
        File part = new File(target.getAbsolutePath() + ".part");
        try {
            InputStream in = assets.open(assetPath);
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // A failed rename returns false, and the caller then skips the song.
            return part.renameTo(target);
        } catch (IOException e) {
            Log.w(TAG, "cannot copy asset " + assetPath + ": " + e);
            // The partial file is removed so that the next load starts the copy again.
            part.delete();
            return false;
        }
    }
}
