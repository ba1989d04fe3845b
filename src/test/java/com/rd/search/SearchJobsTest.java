/*
 * Searches videos through KxSearchActivity against StubServer; searchVideos types the text, opens
 * the search menu popup and picks its video entry. The first test waits for exactly one result for
 * a unique word, checks the word was stored in SearchHistoryStore, and clicks the result to start
 * VideoDetailActivity. The second searches a whole title, waits for currentVideo, and clicks the
 * author in headerView to start KxPersonalActivity. Titles carry a nanoTime suffix so videos left
 * on the shared server by other tests add no results.
 */
package com.rd.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.landerix.kx.WatchFixtures.waitFor;

import android.content.Intent;
import android.widget.PopupWindow;

import com.landerix.kx.KxPersonalActivity;
import com.landerix.kx.KxSearchActivity;
import com.landerix.kx.R;
import com.landerix.kx.VideoDetailActivity;
import com.landerix.kx.WatchFixtures;
import com.rd.model.HistoryInfo;
import com.rd.search.db.SearchHistoryStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubserver.StubServer;

/** KxSearchActivity, as the find pages' FindVideo opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * menuPopup is read only after the menu click, which must come first; the search runs on after
     * this returns, so callers poll for its results.
     */
    private static SearchActivity searchVideos(String text) {
        SearchActivity a = Robolectric.buildActivity(KxSearchActivity.class).setup().get();
        a.searchInput.setText(text);
        a.findViewById(R.id.search_menu).performClick();
        PopupWindow menu = a.menuPopup;
        menu.getContentView().findViewById(R.id.menu_search_video).performClick();
        return a;
    }

    @Test
    public void aWordOfAStoredTitleFindsTheVideoKeepsTheWordAndOpensIt() throws Exception {
        // The nanoTime modulo 100000 suffix makes the word unique, so exactly one result is
        // expected.
        String word = "萤火" + System.nanoTime() % 100000;
        String[] author = WatchFixtures.newUser("拍客");
        WatchFixtures.newVideo(author[0], "森林 " + word);
        final SearchActivity a = searchVideos(word);
        waitFor(() -> a.resultAdapter.getCount() == 1);
        assertEquals("森林 " + word, a.resultAdapter.getVideoItem(0).getTitle());
        boolean kept = false;
        for (HistoryInfo h : SearchHistoryStore.getInstance(a).getHistory()) {
            kept |= word.equals(h.getContent());
        }
        assertTrue(kept);
        // getView with a null convertView builds a fresh row; the start must happen within the
        // click, since the intent is read without waiting.
        a.resultAdapter.getView(0, null, a.resultGrid).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theExactTitleLeadsToItsAuthorsPage() throws Exception {
        String title = "星空下的营地" + System.nanoTime() % 100000;
        String[] author = WatchFixtures.newUser("星空");
        WatchFixtures.newVideo(author[0], title);
        // The searcher is signed in as a different user from the author.
        WatchFixtures.signIn(RuntimeEnvironment.getApplication(), WatchFixtures.newUser("游客"));
        final SearchActivity a = searchVideos(title);
        // A search for a whole title fills currentVideo, which is then shown in headerView.
        waitFor(() -> a.currentVideo != null);
        assertEquals(title, a.currentVideo.getTitle());
        a.headerView.findViewById(R.id.video_author).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(KxPersonalActivity.class.getName(), next.getComponent().getClassName());
    }
}
