/*
 * Checks MainActivity's favourites page: which songs it lists and in what order, its empty view
 * and swipe refresh, and that a tap plays from the favourites so the player's next button moves
 * through them alone. Songs are seeded straight into the database before the activity starts.
 */
package com.dalronia.app.smartwerk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dalronia.app.smartwerk.Ui.activity.MainActivity;
import com.dalronia.app.smartwerk.Ui.fragment.PlayerFragment;
import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;
import com.dalronia.app.smartwerk.services.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Base timestamp; seeds add 30 or 60 to it, and the sums still fit the int that seed casts to.
     */
    private static final long OLD = 1500000000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsOnlyFavouritesNewestFirst() {
        AppDriver.seed("a", OLD, true);
        AppDriver.seed("b", OLD + 30, false);
        AppDriver.seed("c", OLD + 60, true);
        AppDriver.startMain();
        // c at OLD+60 comes before a at OLD, and the unfavoured b is left out.
        assertEquals(Arrays.asList("c", "a"), AppDriver.titles(AppDriver.page(1)));
        View row = AppDriver.list(AppDriver.page(1)).getChildAt(0);
        // The adapter hides the options button on favourite rows.
        assertEquals(View.GONE, row.findViewById(R.id.optionLayout).getVisibility());
    }

    @Test
    public void showsTheEmptyViewUntilASwipeFindsFavourites() throws Exception {
        int id = AppDriver.seed("song", OLD, false);
        AppDriver.startMain();
        View page = AppDriver.page(1);
        // With no favourites stored, the noBackup view shows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.noBackup).getVisibility());

        ContentDatabaseHandler.getDbHelperInstance(app).favouriteItem(id, "song", "", "p", "", (int) OLD, 1, "shelat");
        // The new favourite appears only after the swipe reloads the list, and the empty view is
        // then hidden.
        AppDriver.swipe(page);
        assertEquals(Arrays.asList("song"), AppDriver.titles(page));
        assertEquals(View.GONE, page.findViewById(R.id.noBackup).getVisibility());
    }

    @Test
    public void aTapPlaysFromTheFavouritesSoNextMovesThroughThem() {
        AppDriver.seed("c", OLD + 60, true);
        AppDriver.seed("not loved", OLD + 30, false);
        AppDriver.seed("a", OLD, true);
        MainActivity main = AppDriver.startMain();
        // Rows are c then a, so row 1 is a.
        AppDriver.list(AppDriver.page(1)).getChildAt(1).findViewById(R.id.songItem).performClick();

        Intent play = AppDriver.nextStart(MediaPlayerService.class);
        assertEquals("com.dalronia.action.PLAY", play.getAction());
        assertEquals("a", play.getStringExtra("title"));
        SessionPreferences session = SessionPreferences.getInstance(app);
        assertEquals("FAV_LIST", session.getStringPreferences("LIST_KEY"));
        // The session names the favourites list and position 1, which the player reads to find the
        // song.
        assertEquals(1, session.getCurrentCursorPosition());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("ClickToPlay", false));

        PlayerFragment player = Robolectric.buildActivity(PlayerFragment.class, open).setup().get();
        player.findViewById(R.id.next_song_button).performClick();
        assertEquals("c", AppDriver.nextStart(MediaPlayerService.class).getStringExtra("title"));
        // Next from a, the last favourite, wraps to c at 0 and passes over the unfavoured song,
        // since it walks the favourites and not the whole song list.
        assertEquals(0, session.getCurrentCursorPosition());
    }
}
