package com.dalronia.app.smartwerk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContentDatabaseHandlerTest {

    private ContentDatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUp();
        db = ContentDatabaseHandler.getDbHelperInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A row in the shape insertContentItemRecord takes; with title removed it becomes one the
     * insert rejects.
     */
    private static ContentValues row(String title, int ts) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("path", "http://localhost/" + title);
        values.put("lastTimeStamp", ts);
        values.put("category", "shelat");
        return values;
    }

    @Test
    public void insertContentItemRecordSkipsARejectedRowAndKeepsTheRest() {
        ContentValues noTitle = row("x", 3);
        noTitle.remove("title");
        // a and b are kept on either side of the rejected x, so one bad row does not stop the rest
        // of the batch.
        db.insertContentItemRecord(new ArrayList<>(Arrays.asList(row("a", 1), noTitle, row("b", 2))));
        assertEquals(2, db.getAllSongsDetails().getCount());
        assertNull(db.getSongsByTitle("x"));
    }

    @Test
    public void deleteEntryAndClearContentTableSayWhetherAnythingWent() {
        int id = AppDriver.seed("a", 1, false);
        AppDriver.seed("b", 2, false);
        assertTrue(db.deleteEntry(id));
        // The second call finds nothing and returns false; once the table is empty
        // getAllSongsDetails gives null, not an empty cursor.
        assertFalse(db.deleteEntry(id));
        assertTrue(db.clearContentTable());
        assertFalse(db.clearContentTable());
        assertNull(db.getAllSongsDetails());
    }

    @Test
    public void getSongPathByIdFindsTheRowOrNone() {
        int id = AppDriver.seed("a", 1, false);
        Cursor song = db.getSongPathById(id);
        assertEquals("http://localhost/a.mp3", song.getString(song.getColumnIndex("path")));
        // A missing id gives an empty cursor here, while getSongsByTitle gives null for a miss.
        assertEquals(0, db.getSongPathById(id + 1).getCount());
    }

    @Test
    public void getLatestTimeStampIsOneAboveTheNewestOrOneWhenEmpty() {
        assertEquals(1, db.getLatestTimeStamp());
        AppDriver.seed("a", 5, false);
        AppDriver.seed("b", 9, false);
        AppDriver.seed("c", 7, false);
        assertEquals(10, db.getLatestTimeStamp());
    }

    @Test
    public void getSongsByTitleMatchesTheWholeTitleOnly() {
        AppDriver.seed("song", 1, false);
        assertEquals(1, db.getSongsByTitle("song").getCount());
        // A prefix does not match, so the lookup compares the whole title.
        assertNull(db.getSongsByTitle("son"));
    }

    @Test
    public void unFavouriteItemAndIsFavourite() {
        int id = AppDriver.seed("song", 4, true);
        assertTrue(db.isFavourite(id));
        assertTrue(db.unFavouriteItem("song"));
        assertFalse(db.isFavourite(id));
        Cursor song = db.getSongsByTitle("song");
        // Unfavouriting keeps the song row with its path and timestamp, and an id never seeded
        // reads as not favourite.
        assertEquals("http://localhost/song.mp3", song.getString(song.getColumnIndex("path")));
        assertEquals(4, song.getInt(song.getColumnIndex("lastTimeStamp")));
        assertFalse(db.isFavourite(id + 1));
    }
}
