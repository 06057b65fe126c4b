/*
 * Checks how the main screen fetches songs from a local HTTP server, which ContentStub starts over
 * the files in a temporary folder. The tests cover what the first page lists after a refresh,
 * which columns each stored song gets, and that a relaunch adds only files newer than those
 * already stored. They also check that with the server stopped nothing is stored and the empty
 * view shows. Each test starts from AppDriver.setUp and a fresh server, which tearDown stops.
 */
package com.dalronia.app.smartwerk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.view.View;

import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.ContentStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer stub;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUp();
        // The two files differ in name and content, and second.mp3 is dated a minute back so it is
        // the older one; the asserted list order and stored timestamp depend on that.
        Files.write(new File(folder.getRoot(), "First Song.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder.getRoot(), "second.mp3").toPath(), new byte[]{4, 5});
        new File(folder.getRoot(), "second.mp3").setLastModified(System.currentTimeMillis() - 60000);
        // The server listens on the port AppDriver.contentPort reports, and each stored path is
        // expected to contain that same port.
        stub = ContentStub.start(folder.getRoot(), AppDriver.contentPort());
    }

    @After
    public void tearDown() {
        stub.stop(0);
    }

    @Test
    public void listsTheServersSongsAfterARefresh() throws Exception {
        AppDriver.startMain();
        AppDriver.swipe(AppDriver.page(0));
        assertEquals(Arrays.asList("First Song", "second"), AppDriver.titles(AppDriver.page(0)));
    }

    @Test
    public void storesEachItemAsSentAndARelaunchFetchesOnlyNewerOnes() throws Exception {
        AppDriver.startMain();
        ContentDatabaseHandler db = ContentDatabaseHandler.getDbHelperInstance(RuntimeEnvironment.getApplication());
        Cursor song = db.getSongsByTitle("second");
        assertEquals("http://localhost:" + AppDriver.contentPort() + "/files/second.mp3", song.getString(song.getColumnIndex("path")));
        assertEquals("", song.getString(song.getColumnIndex("thumbnail")));
        // The timestamp is stored in seconds: the file's millisecond modification time divided by
        // 1000, so 90500 ms would be stored as 90.
        assertEquals(new File(folder.getRoot(), "second.mp3").lastModified() / 1000, song.getLong(song.getColumnIndex("lastTimeStamp")));
        assertEquals("shelat", song.getString(song.getColumnIndex("category")));
        assertEquals(0, song.getInt(song.getColumnIndex("favourite")));

        AppDriver.startMain();
        assertEquals(2, db.getAllSongsDetails().getCount());
        File third = new File(folder.getRoot(), "third.mp3");
        Files.write(third.toPath(), new byte[]{6});
        // third.mp3 is dated a minute ahead, newer than both stored songs, so the next launch
        // stores it alone (count 2 to 3) and it lists first.
        third.setLastModified(System.currentTimeMillis() + 60000);
        AppDriver.startMain();
        assertEquals(3, db.getAllSongsDetails().getCount());
        assertEquals(Arrays.asList("third", "First Song", "second"), AppDriver.titles(AppDriver.page(0)));
    }

    @Test
    public void withoutTheServerTheFetchStoresNothingAndTheAppRuns() {
        // With the server stopped before launch the fetch fails, and getAllSongsDetails returns
        // null rather than an empty cursor.
        stub.stop(0);
        AppDriver.startMain();
        assertNull(ContentDatabaseHandler.getDbHelperInstance(RuntimeEnvironment.getApplication()).getAllSongsDetails());
        assertEquals(View.VISIBLE, AppDriver.page(0).findViewById(R.id.noBackup).getVisibility());
    }
}
