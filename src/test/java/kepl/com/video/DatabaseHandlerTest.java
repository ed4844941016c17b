/*
 * Checks the offline key store under Robolectric: video and key pairs are inserted, looked up by
 * video id, deleted one at a time and then all together. A second test checks that both lookup
 * methods close the cursors they open.
 */
package kepl.com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void keepsFindsAndDeletesOfflineKeys() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.insertOfflineData("video-1", "key-1");
        db.insertOfflineData("video-2", "key-2");

        ArrayList<HashMap<String, String>> found = db.getVideos("video-2");
        assertEquals(1, found.size());
        // Each row comes back as a map keyed by column name, and the stored key sits under
        // sec_key.
        assertEquals("key-2", found.get(0).get("sec_key"));
        assertEquals(2, db.getAllVideos().size());

        db.deleteVideo("video-1");
        assertTrue(db.getVideos("video-1").isEmpty());
        assertEquals(1, db.getAllVideos().size());

        db.deleteallVideo();
        assertTrue(db.getAllVideos().isEmpty());
    }

    @Test
    public void lookupsCloseTheirCursors() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.insertOfflineData("video-1", "key-1");
        List<Cursor> cursors = new ArrayList<>();
        // The database's private cursor factory is replaced by reflection, so every cursor a
        // lookup creates is recorded. This only works if the lookups run on this same database
        // object.
        Field factory = SQLiteDatabase.class.getDeclaredField("mCursorFactory");
        factory.setAccessible(true);
        factory.set(db.getWritableDatabase(), (SQLiteDatabase.CursorFactory) (d, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            cursors.add(c);
            return c;
        });
        db.getAllVideos();
        db.getVideos("video-1");
        // One cursor per lookup: two lookups must give exactly two recorded cursors, and both must
        // already be closed when the methods return.
        assertEquals(2, cursors.size());
        assertTrue(cursors.get(0).isClosed());
        assertTrue(cursors.get(1).isClosed());
    }
}
