/*
 * Covers the song list on the main screen's pages: the order and row marks, the empty view,
 * tapping a row to play it, the list page's seek bar, the network alert, and the bottom sheet's
 * favourite and share items. Songs are seeded into the database with a timestamp in seconds and a
 * favourite flag. Each test then starts MainActivity through AppDriver and inspects rows of the
 * first page's list by position. One test also taps the first row of page 1, a separate list.
 */
package com.dalronia.app.smartwerk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.cocosw.bottomsheet.BottomSheet;
import com.dalronia.app.smartwerk.Ui.activity.MainActivity;
import com.dalronia.app.smartwerk.Ui.fragment.PlayerFragment;
import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;
import com.dalronia.app.smartwerk.services.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    /**
     * A fixed past timestamp in seconds, so songs seeded with it are not marked new; OLD + 60
     * orders two such songs with the later one first.
     */
    private static final long OLD = 1500000000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    static View row(int position) {
        return AppDriver.list(AppDriver.page(0)).getChildAt(position);
    }

    private static boolean shows(int position, int id) {
        return row(position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsEverySongNewestFirstWithItsMarks() {
        AppDriver.seed("old", OLD, false);
        AppDriver.seed("loved", OLD + 60, true);
        AppDriver.seed("today", System.currentTimeMillis() / 1000, false);
        // The stored position 1 marks the playing row with the play/pause icon, and loved sorts to
        // row 1.
        SessionPreferences.getInstance(app).setCurrentCursorPosition(1);
        AppDriver.startMain();

        assertEquals(Arrays.asList("today", "loved", "old"), AppDriver.titles(AppDriver.page(0)));
        // Only the song stamped with the current time shows the new mark.
        assertTrue(shows(0, R.id.newImg));
        assertFalse(shows(1, R.id.newImg) || shows(2, R.id.newImg));
        assertTrue(shows(1, R.id.isFavourite));
        assertFalse(shows(0, R.id.isFavourite) || shows(2, R.id.isFavourite));
        assertTrue(shows(1, R.id.playPause_icon));
        assertFalse(shows(0, R.id.playPause_icon) || shows(2, R.id.playPause_icon));
    }

    @Test
    public void showsTheEmptyViewUntilASwipeFindsSongs() throws Exception {
        AppDriver.startMain();
        View page = AppDriver.page(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.noBackup).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.recyclerView).getVisibility());

        // Seeded after the first load, so the song shows only once the swipe refreshes the list.
        AppDriver.seed("new song", OLD, false);
        AppDriver.swipe(page);
        assertEquals(Arrays.asList("new song"), AppDriver.titles(page));
        assertEquals(View.GONE, page.findViewById(R.id.noBackup).getVisibility());
    }

    @Test
    public void aTapPlaysThatRowAndOpensThePlayer() {
        AppDriver.seed("first", OLD + 60, false);
        AppDriver.seed("second", OLD, false);
        MainActivity main = AppDriver.startMain();
        row(1).findViewById(R.id.songItem).performClick();

        Intent play = AppDriver.nextStart(MediaPlayerService.class);
        assertEquals("com.dalronia.action.PLAY", play.getAction());
        assertEquals("second", play.getStringExtra("title"));
        assertEquals("http://localhost/second.mp3", play.getStringExtra("path"));
        // A tap stores the row's position and, besides the PLAY start, opens the player screen
        // with ClickToPlay set to true.
        assertEquals(1, SessionPreferences.getInstance(app).getCurrentCursorPosition());
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerFragment.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("ClickToPlay", false));
    }

    @Test
    public void aTapPlaysTheRowUnlessThatRowOfThisListPlaysAlready() {
        AppDriver.seed("first", OLD + 60, false);
        AppDriver.seed("loved", OLD, true);
        AppDriver.media("first", 180000);
        AppDriver.media("loved", 180000);
        AppDriver.startMain();
        row(0).findViewById(R.id.songItem).performClick();
        // Once the tapped song has been served and is playing, tapping the same row of the same
        // list starts nothing.
        AppDriver.serve(null, 1600);
        row(0).findViewById(R.id.songItem).performClick();
        assertNull(AppDriver.nextStart(MediaPlayerService.class));

        // Playing the first row of page 1 means row 0 of page 0 no longer names the playing row of
        // its list, so tapping it starts first again.
        AppDriver.list(AppDriver.page(1)).getChildAt(0).findViewById(R.id.songItem).performClick();
        AppDriver.serve(null, 1600);
        row(0).findViewById(R.id.songItem).performClick();
        assertEquals("first", AppDriver.nextStart(MediaPlayerService.class).getStringExtra("title"));
    }

    @Test
    public void theSeekBarFollowsThePlayingSong() {
        AppDriver.seed("song", OLD, false);
        AppDriver.media("song", 184000);
        AppDriver.startMain();
        AppDriver.leaveAndReturn();
        row(0).findViewById(R.id.songItem).performClick();
        AppDriver.serve(null, 2600);

        SeekBar seekBar = (SeekBar) AppDriver.page(0).findViewById(R.id.seek_bar);
        assertEquals(184000, seekBar.getMax());
        // A lower bound rather than the exact 2600 ms served, since the bar follows the position
        // only roughly.
        assertTrue(seekBar.getProgress() >= 1500);
    }

    @Test
    public void aTapWithoutANetworkShowsTheAlertAndPlaysNothing() {
        AppDriver.seed("first", OLD, false);
        AppDriver.startMain();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a tap shows the alert and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(0).findViewById(R.id.songItem).performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppDriver.nextStart(MediaPlayerService.class));
    }

    @Test
    public void theSheetFavouritesAndUnfavouritesTheSong() {
        int id = AppDriver.seed("song", OLD, false);
        AppDriver.startMain();
        ContentDatabaseHandler db = ContentDatabaseHandler.getDbHelperInstance(app);

        BottomSheet sheet = AppDriver.openSheet(0);
        assertNotNull(sheet.getMenu().findItem(R.id.favourite_menu));
        // The sheet offers only the item that fits the song's state: favourite before, unfavourite
        // after.
        assertNull(sheet.getMenu().findItem(R.id.unFavourite_menu));
        AppDriver.choose(sheet, R.id.favourite_menu);
        assertTrue(db.isFavourite(id));
        assertTrue(shows(0, R.id.isFavourite));

        sheet = AppDriver.openSheet(0);
        assertNull(sheet.getMenu().findItem(R.id.favourite_menu));
        AppDriver.choose(sheet, R.id.unFavourite_menu);
        assertFalse(db.isFavourite(id));
        assertFalse(shows(0, R.id.isFavourite));
    }

    @Test
    public void theSheetSharesTheSong() {
        AppDriver.seed("song", OLD, false);
        MainActivity main = AppDriver.startMain();
        // Sharing from the sheet wraps a send intent in a chooser whose text names the song.
        AppDriver.choose(AppDriver.openSheet(0), R.id.share_menu);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("song"));
    }
}
