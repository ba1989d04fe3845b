/*
 * Exercises the music picker through its two fragments. Songs found on storage or downloaded on
 * the web tab appear in the my-music adapter under section headers, where they can be picked,
 * deleted and previewed. Adapter items are either headers (type 1, with a title) or songs (type
 * 0), and songRow and headerRow locate them by text, so tests wait for rows by name rather than by
 * fixed position. Web pages are fetched from the StubServer with get, and the JavaScript calls
 * they contain are replayed against the WebViews' "android" bridges. Pickers are built through
 * open, which marks storage as mounted first, while WebMusicStore is shared state that the tests
 * seed and clear themselves.
 */
package com.rd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landerix.kx.R;
import com.landerix.kx.SelectMusicActivityFan;
import com.rd.adapter.MyMusicAdapter;
import com.rd.model.WebMusicInfo;
import com.rd.music.database.WebMusicStore;
import com.rd.web.IJSSinger;
import com.rd.web.IJSWebMusic;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.IntUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The music picker (SelectMusicActivityFan) with its my-music and web-music tabs. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * The condition type for the local waitFor, written as an anonymous class or a lambda.
     */
    interface Check {
        boolean ok();
    }

    private static void waitFor(Check check) throws Exception {
        // Unlike WatchFixtures.waitFor, the check runs before idling, so a condition that already
        // holds returns without touching the looper. After 200 rounds, about 10 s of sleeps,
        // assertTrue reports the failure.
        for (int i = 0; i < 200 && !check.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(check.ok());
    }

    private static SelectMusicActivityNew open() {
        // Storage is marked mounted before every build; scanIsRefusedWithoutStorage unmounts it
        // later to test the refusal. The activity is returned as SelectMusicActivityNew, so
        // SelectMusicActivityFan must be its subtype.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(SelectMusicActivityFan.class,
                new Intent().putExtra("oldMusic", "")).setup().get();
    }

    /** Position of the song row with this name, or -1. */
    private static int songRow(MyMusicAdapter adapter, String name) {
        ArrayList<MyMusicAdapter.Item> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            MyMusicAdapter.Item item = items.get(i);
            // Matches the first song row whose music name equals name. Names carry no extension,
            // as "Morning Walk" for "Morning Walk.mp3".
            if (item.type == 0 && name.equals(item.musicInfo.getmInfo().getMusicName())) {
                return i;
            }
        }
        return -1;
    }

    private static int headerRow(MyMusicAdapter adapter, String title) {
        ArrayList<MyMusicAdapter.Item> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            // Returns -1 when no header has the title, which tests use to check that a section has
            // gone.
            if (items.get(i).type == 1 && title.equals(items.get(i).title)) {
                return i;
            }
        }
        return -1;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first in child order and returns the first view of the type.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes the whole stream a single token. An empty body has no token, so
        // "" is returned.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = s.hasNext() ? s.next() : "";
        in.close();
        // Undoes HTML escapes so the regexes can match the quoted arguments of the page's calls.
        // Because "&amp;" is replaced after "&#39;", the text "&amp;#39;" ends up as "&#39;".
        return body.replace("&#39;", "'").replace("&amp;", "&").replace("&quot;", "\"");
    }

    @Test
    public void scannedDeviceSongIsListedAndPicked() throws Exception {
        SelectMusicActivityNew picker = open();
        File dir = picker.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        File song = new File(dir, "Morning Walk.mp3");
        // a song's row id is its path's hash: the second song's is negative
        String second = "Quiet Song";
        // Tries "Quiet Song", then "Quiet Song 0", "Quiet Song 1" and so on, until the full path's
        // hashCode is negative.
        for (int i = 0; new File(dir, second + ".mp3").getAbsolutePath().hashCode() >= 0; i++) {
            second = "Quiet Song " + i;
        }
        for (File f : new File[] {song, new File(dir, second + ".mp3")}) {
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[4096]);
            out.close();
        }
        final MyMusicAdapter adapter = picker.myMusicFragment.adapter;
        waitFor(new Check() {
            public boolean ok() {
                // Waits until the local header exists and the built-in section has loaded its
                // "tone" song below its header.
                return headerRow(adapter, "本地音乐") >= 0 && songRow(adapter, "tone") > headerRow(adapter, "内置音乐");
            }
        });

        // the scan button of the local music header, then "快速扫描"
        ListView list = (ListView) picker.myMusicFragment.getView().findViewById(R.id.my_music_list);
        // getView with the real list as parent inflates the header row so its scan button can be
        // clicked.
        View header = adapter.getView(headerRow(adapter, "本地音乐"), null, list);
        header.findViewById(R.id.my_music_header_scan).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView choices = find(choice.getWindow().getDecorView(), ListView.class);
        // Picks the first choice of the list dialog. The idle that follows lets the scan dialog
        // appear before it is fetched as the latest one.
        choices.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog scan = ShadowDialog.getLatestDialog();
        waitFor(new Check() {
            public boolean ok() {
                // The count text must report the two files written above.
                return "发现2个新文件".equals(((TextView) scan.findViewById(R.id.scan_count)).getText().toString());
            }
        });
        scan.findViewById(R.id.btn_scan_done).performClick();

        waitFor(new Check() {
            public boolean ok() {
                // The found songs reach the list only after the scan dialog's done button, so the
                // row is waited for again.
                return songRow(adapter, "Morning Walk") >= 0;
            }
        });
        int row = songRow(adapter, "Morning Walk");
        // Selects the row by its position, then btn_right confirms and sets the activity's result.
        list.performItemClick(null, row, row);
        picker.findViewById(R.id.btn_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(song.getAbsolutePath(), result.getStringExtra("musicPath"));
        // The result carries the file's absolute path and the name without its .mp3 extension.
        assertEquals("Morning Walk", result.getStringExtra("musicName"));
    }

    @Test
    public void webSongDownloadedFromTheServerShowsInMyMusic() throws Exception {
        final SelectMusicActivityNew picker = open();
        picker.findViewById(R.id.tab_download_music).performClick();
        // The idle lets the web tab's fragment load its singer page.
        shadowOf(Looper.getMainLooper()).idle();

        // the singer page the fragment loaded, and the link its first singer calls
        WebView singers = find(picker.webMusicFragment.getView().findViewById(R.id.singer_webview), WebView.class);
        // Fetches the singer page the WebView loaded. The first PersonalMusic('...') argument is
        // what a tap on the first singer would pass.
        Matcher personal = Pattern.compile("PersonalMusic\\('([^']+)'\\)").matcher(get(shadowOf(singers).getLastLoadedUrl()));
        assertTrue(personal.find());
        ((IJSWebMusic) shadowOf(singers).getJavascriptInterface("android")).PersonalMusic(personal.group(1));
        // After the bridge call, the music WebView must be visible with that singer's songs
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();

        final WebView songs = find(picker.webMusicFragment.getView().findViewById(R.id.music_webview), WebView.class);
        assertEquals(View.VISIBLE, picker.webMusicFragment.getView().findViewById(R.id.music_webview).getVisibility());
        // Groups 1 and 5 are quoted values, 2 is the numeric song id, 3 is an unquoted number
        // parsed as long, and 4 is the song name. All five are passed on in that order.
        Matcher down = Pattern.compile("DowningMusic\\('([^']+)','(\\d+)',(\\d+),'([^']+)','([^']+)'\\)")
                .matcher(get(shadowOf(songs).getLastLoadedUrl()));
        assertTrue(down.find());
        final String id = down.group(2);
        final String name = down.group(4);
        ((IJSSinger) shadowOf(songs).getJavascriptInterface("android"))
                .DowningMusic(down.group(1), id, Long.parseLong(down.group(3)), name, down.group(5));

        // the page hears the end of the download, and the store keeps the song
        waitFor(new Check() {
            public boolean ok() {
                // The page is told of the download's end either by downend with this id or by
                // recover(). String.valueOf turns a null URL into "null", so contains never
                // throws.
                return String.valueOf(shadowOf(songs).getLastLoadedUrl()).contains("downend('" + id + "'")
                        || String.valueOf(shadowOf(songs).getLastLoadedUrl()).contains("recover()");
            }
        });
        // The store, keyed by the id string, must now hold the download.
        assertNotNull(WebMusicStore.getInstance().getWebMusic(id));

        picker.findViewById(R.id.tab_my_music).performClick();
        final MyMusicAdapter adapter = picker.myMusicFragment.adapter;
        waitFor(new Check() {
            public boolean ok() {
                // The song must appear below the "已下载" header, not just anywhere in the list.
                return headerRow(adapter, "已下载") >= 0 && songRow(adapter, name) > headerRow(adapter, "已下载");
            }
        });
        MyMusicAdapter.Item item = adapter.getItems().get(songRow(adapter, name));
        assertEquals("1", item.musicInfo.getDowntimes());
    }

    @Test
    public void deletingTheLastDownloadDropsItsSectionAndLeavesTheOtherRows() throws Exception {
        // Empties the store so the seeded song is the only download and its section ends with it.
        for (WebMusicInfo info : WebMusicStore.getInstance().getWebMusicList()) {
            WebMusicStore.getInstance().deleteWebMusic(info.getId());
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "song2.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        // Id 2 backed by a real file, so a delete can remove both the store entry and the file.
        WebMusicStore.getInstance().saveWebMusic(2, "http://api.example/files/music/2.mp3",
                file.getAbsolutePath(), "", "雨后");
        SelectMusicActivityNew picker = open();
        final MyMusicAdapter adapter = picker.myMusicFragment.adapter;
        waitFor(new Check() {
            public boolean ok() {
                return songRow(adapter, "雨后") >= 0 && headerRow(adapter, "本地音乐") >= 0;
            }
        });
        ListView list = (ListView) picker.myMusicFragment.getView().findViewById(R.id.my_music_list);
        int row = songRow(adapter, "雨后");
        // The long press is invoked through the listener directly, with no row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_negative).performClick(); // "确定"
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(WebMusicStore.getInstance().getWebMusic("2"));
        assertFalse(file.exists());
        // With no download left, the header goes together with its last song.
        assertEquals(-1, headerRow(adapter, "已下载"));
        // the row now at that place is no download: a long press there asks nothing
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // The latest dialog is still the earlier confirmation, so this long press on a
        // non-download row opened no dialog.
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anotherSongPlaysAfterThePreviewOfTheFirstHasEnded() throws Exception {
        String[] names = {"晚风", "晨光"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "end" + i + ".mp3");
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[2048]);
            out.close();
            WebMusicStore.getInstance().saveWebMusic(30 + i, "http://api.example/files/music/" + (30 + i) + ".mp3",
                    file.getAbsolutePath(), "", names[i]);
            // MediaInfo(1000, 0) makes each file 1000 ms long and ready with no preparation delay;
            // the ids are 30 and 31.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // the player keeps to the platform's states: a call in the wrong one throws
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        SelectMusicActivityNew picker = open();
        final MyMusicAdapter adapter = picker.myMusicFragment.adapter;
        waitFor(() -> songRow(adapter, "晚风") >= 0 && songRow(adapter, "晨光") >= 0);
        ListView list = (ListView) picker.myMusicFragment.getView().findViewById(R.id.my_music_list);
        // Reads the resource id that the play icon of a freshly inflated row was created from.
        IntUnaryOperator icon = row -> shadowOf(((ImageView) adapter.getView(row, null, list)
                .findViewById(R.id.my_music_item_play)).getDrawable()).getCreatedFromResId();
        int first = songRow(adapter, "晚风");
        list.performItemClick(null, first, first);
        assertEquals(R.drawable.btn_pause, icon.applyAsInt(first));
        // Two seconds of looper time run the one-second preview past its completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the one-second song plays to its end
        assertEquals(R.drawable.select_music_list_left_icon, icon.applyAsInt(first));
        int second = songRow(adapter, "晨光");
        // The second preview has to start after the first player has completed. Under EMULATE, a
        // player call not allowed in its current state throws instead.
        list.performItemClick(null, second, second);
        assertEquals(R.drawable.btn_pause, icon.applyAsInt(second));
    }

    @Test
    public void scanIsRefusedWithoutStorage() throws Exception {
        SelectMusicActivityNew picker = open();
        final MyMusicAdapter adapter = picker.myMusicFragment.adapter;
        waitFor(new Check() {
            public boolean ok() {
                return headerRow(adapter, "本地音乐") >= 0;
            }
        });
        // Unmounted only after the list has loaded, so only the scan click sees the missing
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        adapter.getView(headerRow(adapter, "本地音乐"), null, null)
                .findViewById(R.id.my_music_header_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog at all appears: neither the scan choice nor the scan progress.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
