/*
 * Follows a downloaded song through the music library. A file is written and recorded in
 * WebMusicStore, and then the song and its artist are checked on the downloaded tab, the artist
 * tab and the artist's own screen. Lists fill asynchronously, so every list check goes through
 * waitForRows, which pumps the main looper until the adapter is big enough.
 */
package com.landerix.kx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rd.music.database.WebMusicStore;
import com.rd.ui.ExtPullListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The music library (KxMusicFragment) and its downloaded, recent and artist tabs. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryJobsTest {

    /**
     * Starts the server once for the class, before any screen sends it requests.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Song 1 of the server's catalogue, as a finished download keeps it. */
    private static void downloadedSong() throws Exception {
        // The file goes in the app's external files dir, so the path stored in the record names a
        // file that exists.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "song1.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        // Id 1 ties the record to the catalogue's first song, and the title passed here is the one
        // the downloaded row must show.
        WebMusicStore.getInstance().saveWebMusic(1, "http://api.example/files/music/1.mp3",
                file.getAbsolutePath(), "", "晴天的路");
    }

    /**
     * Polls at most 200 times with 50 ms sleeps, about 10 seconds, and idles the main looper each
     * round so posted loads reach the adapter. It stops as soon as the adapter holds at least rows
     * items, and otherwise fails the assertion below.
     */
    private static ListAdapter waitForRows(View page, int listId, int rows) throws Exception {
        // The pull list wraps a GridView, and the adapter lives on that inner grid.
        GridView grid = (GridView) ((ExtPullListView) page.findViewById(listId)).getRefreshableView();
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() < rows); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(grid.getAdapter().getCount() >= rows);
        return grid.getAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadedSongIsListedWithItsArtist() throws Exception {
        downloadedSong();
        KxMusicFragment library = Robolectric.buildActivity(KxMusicFragment.class).setup().get();

        // The first fragment the manager holds is taken to be the downloaded tab's page.
        View downloadedPage = library.getSupportFragmentManager().getFragments().get(0).getView();
        ListAdapter songs = waitForRows(downloadedPage, R.id.kx_music_downloaded_listview, 1);
        View row = songs.getView(0, null, null);
        assertEquals("晴天的路", text(row, R.id.music_downloaded_item_musicname));
        assertEquals("林小雨", text(row, R.id.music_downloaded_item_artist));

        // The artist tab adds a MusicArtistFragment, and the loop keeps the last one it finds.
        library.findViewById(R.id.kx_music_menu_artist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View artistPage = null;
        for (android.support.v4.app.Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicArtistFragment) {
                artistPage = f.getView();
            }
        }
        assertNotNull(artistPage);
        ListAdapter artists = waitForRows(artistPage, R.id.kx_music_artist_listview, 1);
        View artistRow = artists.getView(0, null, null);
        assertEquals("林小雨", text(artistRow, R.id.artist_item_name));
        // The click starts ArtistSongFragment as an activity, and the shadow records the intent
        // rather than launching it.
        artistRow.findViewById(R.id.previewframe_artist).performClick();

        Intent next = shadowOf(library).getNextStartedActivity();
        assertEquals(ArtistSongFragment.class.getName(), next.getComponent().getClassName());
        // The recorded intent is replayed to build that screen with the same extras.
        ArtistSongFragment artist = Robolectric.buildActivity(ArtistSongFragment.class, next).setup().get();
        ListAdapter artistSongs = waitForRows(artist.getWindow().getDecorView(),
                R.id.kx_music_artist_item_content_listview, 2);
        // row 0 is the artist header, then the artist's songs
        assertEquals("晴天的路", text(artistSongs.getView(1, null, null), R.id.artist_item_musicname));
        // The header is matched with contains, so other text around the name is allowed.
        assertTrue(text(artist.getWindow().getDecorView(), R.id.artist_header_name).contains("林小雨"));
    }
}
