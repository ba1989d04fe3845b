/*
 * Turns the songs WebMusicStore holds into MusicInfo objects. It then makes one request to the
 * musicdowncount endpoint for all of them and copies the download counts and sid values back by
 * position. artists and songsOf group and filter an already loaded list in memory, treating a null
 * artist as the empty name. The preview player is one static MediaPlayer paired with the path it
 * plays. togglePreview and stopPreview are synchronized on the class, so at most one song plays at
 * a time.
 */
package com.landerix.kx.model;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.rd.model.MusicInfo;
import com.rd.model.WebMusicInfo;
import com.rd.music.database.WebMusicStore;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.user.UserPrefs;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The downloaded web music for the music library tabs: the songs WebMusicStore keeps (newest
 * first) with the download counts the server gives (musicdowncount), the artists they group
 * into, and a preview player that plays one of them at a time.
 */
public final class DownloadedMusic {

    private static final String COUNT_URL = "http://music-api.example/openapi/music/musicdowncount";

    private DownloadedMusic() {
    }

    /** Reads the store and asks the server for the counts; call off the main thread. */
    public static ArrayList<MusicInfo> load() {
        ArrayList<WebMusicInfo> stored = WebMusicStore.getInstance().getWebMusicList();
        ArrayList<MusicInfo> songs = new ArrayList<MusicInfo>();
        // Ids are comma-joined in store order, e.g. songs with ids 12 and 7 give "12,7"; the reply
        // is matched back by this order.
        StringBuilder ids = new StringBuilder();
        for (WebMusicInfo info : stored) {
            MusicInfo song = new MusicInfo();
            song.setId(info.getId());
            song.setName(info.getMusicName());
            song.setArtist(info.getArtName());
            song.setLocalPath(info.getLocalPath());
            songs.add(song);
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(info.getId());
        }
        // With no songs, no request is made and the empty list is returned.
        if (songs.isEmpty()) {
            return songs;
        }
        String result = HttpUtil.post(COUNT_URL,
                new BasicNameValuePair("product", String.valueOf(UserPrefs.getSessionState())),
                new BasicNameValuePair("idstr", ids.toString()));
        // After a failed or empty reply, the songs are returned without download counts.
        if (TextUtils.isEmpty(result)) {
            return songs;
        }
        try {
            SafeJsonObject jo = new SafeJsonObject(result);
            // Only result 1 applies counts; any other value leaves the songs as they are.
            if (jo.optInt("result") == 1) {
                JSONArray data = jo.getJSONArray("data");
                // The server answers in the order of idstr, at most one entry per id.
                for (int i = 0; i < data.length() && i < songs.size(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    songs.get(i).setDownloadCount(item.optInt("downcount"));
                    String sid = item.optString("sid");
                    if (!TextUtils.isEmpty(sid)) {
                        // A non-empty sid replaces the artist taken from the store, which changes
                        // how artists() groups the song.
                        songs.get(i).setArtist(sid);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; counts applied before the bad entry stay.
            Log.w("DownloadedMusic", "musicdowncount: " + e);
        }
        return songs;
    }

    /** The artists of the songs, in the order they first appear. */
    public static ArrayList<ArtistInfo> artists(ArrayList<MusicInfo> songs) {
        LinkedHashMap<String, ArtistInfo> byName = new LinkedHashMap<String, ArtistInfo>();
        for (MusicInfo song : songs) {
            // Songs without an artist are grouped under the empty name.
            String name = song.getArtist() == null ? "" : song.getArtist();
            ArtistInfo artist = byName.get(name);
            if (artist == null) {
                artist = new ArtistInfo();
                artist.setName(name);
                byName.put(name, artist);
            }
            // e.g. artists A, B, A give [A with 2, B with 1]; LinkedHashMap keeps first-seen
            // order.
            artist.setSongCount(artist.getSongCount() + 1);
        }
        return new ArrayList<ArtistInfo>(byName.values());
    }

    /** The songs of one artist. */
    public static ArrayList<MusicInfo> songsOf(ArrayList<MusicInfo> songs, String artist) {
        ArrayList<MusicInfo> result = new ArrayList<MusicInfo>();
        for (MusicInfo song : songs) {
            String name = song.getArtist() == null ? "" : song.getArtist();
            // A null artist asks for the songs with no artist, matching how artists() names them.
            if (name.equals(artist == null ? "" : artist)) {
                result.add(song);
            }
        }
        return result;
    }

    /**
     * Shared by all callers and guarded by the class lock through the two synchronized methods.
     */
    private static MediaPlayer player;
    private static String playingPath;

    /** Plays the song, or stops it when it is the one playing. Returns whether it now plays. */
    public static synchronized boolean togglePreview(String path) {
        // Tapping the path that is playing stops it; a null path never matches and goes on to the
        // play attempt.
        if (path != null && path.equals(playingPath)) {
            stopPreview();
            return false;
        }
        // Any other song still playing is stopped and released before the new player is made.
        stopPreview();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare is synchronous, so this call blocks until the file is ready or fails.
            player.prepare();
            player.start();
            // Recorded only after start succeeds, so a song that fails to play never counts as
            // playing.
            playingPath = path;
            return true;
        } catch (Exception e) {
            Log.w("DownloadedMusic", "cannot play " + path + ": " + e);
            // Releases the half-set-up player and clears playingPath.
            stopPreview();
            return false;
        }
    }

    public static synchronized void stopPreview() {
        if (player != null) {
            // release frees the native player; nulling the field lets the next toggle create a
            // fresh one.
            player.release();
            player = null;
        }
        playingPath = null;
    }
}
