/*
 * Tests MyVideoContentProvider through the application's ContentResolver. Rows are inserted at
 * contentUri and then addressed by the item URI that each insert returns. The first test
 * round-trips a row through query and delete. The second shows that an item URI's id is combined
 * with the caller's selection, so a selection pointing at another row deletes nothing. It also
 * checks that getType reports the single-item MIME type.
 */
package com.rd.music.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyVideoContentProvider, reached through a ContentResolver by its manifest authority. */
@RunWith(RobolectricTestRunner.class)
public class VideoProviderJobsTest {

    /**
     * Fills every column with fixed values except _title and _path; _path is the key the second
     * test selects on.
     */
    private static ContentValues video(String title, String path) {
        ContentValues v = new ContentValues();
        v.put("_title", title);
        v.put("bucket_id", "b1");
        v.put("bucket_display_name", "Camera");
        v.put("_path", path);
        v.put("_duration", 15000L);
        v.put("_date", "1700000000000");
        v.put("_width", 640);
        v.put("_height", 480);
        return v;
    }

    @Test
    public void insertedRowIsReadBackAndDeleted() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = cr.insert(MyVideoContentProvider.contentUri, video("海边", "/sdcard/v/sea.mp4"));

        // Querying the item URI returns just that row; moveToFirst being true proves the insert
        // stored it.
        Cursor c = cr.query(row, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("海边", c.getString(c.getColumnIndex("_title")));
        assertEquals("/sdcard/v/sea.mp4", c.getString(c.getColumnIndex("_path")));
        c.close();

        // Deleting by item URI removes exactly one row; a later query gives an empty cursor rather
        // than null.
        assertEquals(1, cr.delete(row, null, null));
        c = cr.query(row, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void itemUriNarrowsTheCallersSelection() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = cr.insert(MyVideoContentProvider.contentUri, video("一", "/sdcard/v/1.mp4"));
        cr.insert(MyVideoContentProvider.contentUri, video("二", "/sdcard/v/2.mp4"));

        // the selection matches the other row only: the id of the item URI keeps it from deleting
        assertEquals(0, cr.delete(first, "_path=?", new String[] {"/sdcard/v/2.mp4"}));
        // This delete returns 1, which shows the previous 0 came from the id narrowing the
        // selection and not from a missing row.
        assertEquals(1, cr.delete(first, "_path=?", new String[] {"/sdcard/v/1.mp4"}));
        // The second row survives both deletes.
        Cursor c = cr.query(MyVideoContentProvider.contentUri, null, "_path=?", new String[] {"/sdcard/v/2.mp4"}, null);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals("vnd.android.cursor.item/videoItem", cr.getType(first));
    }
}
