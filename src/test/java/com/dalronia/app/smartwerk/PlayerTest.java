/*
 * Exercises PlayerFragment, built and run as an activity, against three seeded songs: first, loved
 * (the only favourite) and last. Their descending timestamps put them at cursor positions 0, 1 and
 * 2 of the song list. Tests put a list name and cursor position into SessionPreferences before
 * opening the screen. They then send status broadcasts or let AppDriver.serve run the service, and
 * check the title, icons, seek bar, service start intents and flags that result. Each helper that
 * touches the screen idles afterwards, so clicks and broadcasts take effect before the assertions.
 */
package com.dalronia.app.smartwerk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private Application app;
    private SessionPreferences session;
    /**
     * The id of the favourite song; the favourite-icon test takes lovedId - 1 as the id of first,
     * seeded just before it.
     */
    private int lovedId;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUp();
        app = RuntimeEnvironment.getApplication();
        session = SessionPreferences.getInstance(app);
        AppDriver.seed("first", 300, false);
        lovedId = AppDriver.seed("loved", 200, true);
        AppDriver.seed("last", 100, false);
    }

    private PlayerFragment open(boolean clickToPlay) {
        // With ClickToPlay true the screen shows a waiting dialog, which the clickToPlay test
        // expects to close once a status arrives while the service is flagged running.
        Intent intent = new Intent(app, PlayerFragment.class).putExtra("ClickToPlay", clickToPlay);
        PlayerFragment player = Robolectric.buildActivity(PlayerFragment.class, intent).setup().get();
        AppDriver.idle();
        return player;
    }

    private void status(int duration, int seekTo) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.dalronia.STATUS").putExtra("duration", duration).putExtra("seekTo", seekTo));
        AppDriver.idle();
    }

    private static String text(PlayerFragment player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int background(PlayerFragment player, int id) {
        // background and image return the resource id the view's drawable was created from, so
        // icon checks compare against R.drawable constants.
        return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static int image(PlayerFragment player, int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(PlayerFragment player, int id) {
        player.findViewById(id).performClick();
        AppDriver.idle();
    }

    @Test
    public void opensOnTheStoredSongOfTheListInUse() {
        // Position 1 of the full song list is loved; the favourite list holds only loved, so
        // position 0 there names the same song.
        session.setCurrentCursorPosition(1);
        PlayerFragment player = open(false);
        assertEquals("loved", text(player, R.id.songTitle));
        assertEquals(R.drawable.favourite, image(player, R.id.mediaPlayer_isFavourite));

        session.setStringPreferences("LIST_KEY", "FAV_LIST");
        session.setCurrentCursorPosition(0);
        assertEquals("loved", text(open(false), R.id.songTitle));
    }

    @Test
    public void clickToPlayWaitsForTheFirstStatus() {
        open(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The running flag is set before the status, so the screen sees a running service when the
        // status arrives.
        session.setMediaServiceRunningFlag(true);
        status(180000, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePlayingSongSetsTheSeekBarTimesAndPauseIconInAHalfHourTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // A zone offset by half an hour checks that times are shown as durations: 65600 ms must
        // read 01:05 and 185000 ms 03:05, with no zone offset added to the minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            AppDriver.media("first", 185000);
            PlayerFragment player = open(false);
            click(player, R.id.play_song_button);
            AppDriver.serve(null, 65600);
            assertEquals(185000, ((SeekBar) player.findViewById(R.id.mPlayer_seek_bar)).getMax());
            assertEquals("01:05", text(player, R.id.currentTime));
            assertEquals("03:05", text(player, R.id.endTime));
            assertEquals(R.drawable.pause, background(player, R.id.play_song_button));
        } finally {
            // Restores the default zone even when an assertion fails, so later tests are not run
            // in the changed zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void thePlayButtonPlaysPausesAndResumesShowingPlayOnlyWhileNotPlaying() {
        AppDriver.media("last", 180000);
        PlayerFragment player = open(false);
        session.setCurrentCursorPosition(2);
        click(player, R.id.play_song_button);
        // Until the service reports, a play click leaves the waiting dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ServiceController<MediaPlayerService> service = AppDriver.serve(null, 1600);
        assertEquals(R.drawable.pause, background(player, R.id.play_song_button));

        click(player, R.id.play_song_button);
        assertEquals(R.drawable.play, background(player, R.id.play_song_button));
        // Reuses the service returned by the first serve for the pause command, adding no playing
        // time.
        AppDriver.serve(service, 0);
        assertTrue(session.getMediaServiceRunningFlag() && session.getMediaServiceIsPaused());
        // A newly opened screen takes its icon from the stored paused flag and shows play.
        assertEquals(R.drawable.play, background(open(false), R.id.play_song_button));

        click(player, R.id.play_song_button);
        assertEquals(R.drawable.pause, background(player, R.id.play_song_button));
        AppDriver.serve(service, 0);
        assertFalse(session.getMediaServiceIsPaused());
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() {
        session.setCurrentCursorPosition(2);
        PlayerFragment player = open(false);
        click(player, R.id.next_song_button);
        // From last, at position 2, next wraps to first at 0, and previous from 0 wraps back to 2;
        // each move starts the service with the new title and stores the new position.
        assertEquals("first", AppDriver.nextStart(MediaPlayerService.class).getStringExtra("title"));
        assertEquals(0, session.getCurrentCursorPosition());
        click(player, R.id.previous_song_button);
        assertEquals("last", AppDriver.nextStart(MediaPlayerService.class).getStringExtra("title"));
        assertEquals(2, session.getCurrentCursorPosition());
        assertEquals("last", text(player, R.id.songTitle));
    }

    @Test
    public void lettingGoOfTheSeekBarSeeksOnlyWhileRunningAndOnline() {
        PlayerFragment player = open(false);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.mPlayer_seek_bar);
        seekBar.setMax(1000);
        seekBar.setProgress(400);
        // Calls the listener as releasing the thumb would; with the running flag unset, no seek is
        // sent.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertNull(AppDriver.nextStart(MediaPlayerService.class));

        session.setMediaServiceRunningFlag(true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Intent seek = AppDriver.nextStart(MediaPlayerService.class);
        assertEquals("com.dalronia.action.SEEK_TO", seek.getAction());
        // The seek carries the bar's progress unchanged, 400 here, as the seekTo extra.
        assertEquals(400, seek.getIntExtra("seekTo", 0));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the release shows an alert and starts nothing, even though the
        // service is flagged running.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppDriver.nextStart(MediaPlayerService.class));
    }

    @Test
    public void theRepeatButtonFlipsThePreferenceAndIcon() {
        PlayerFragment player = open(false);
        assertEquals(R.drawable.ic_action_repeat, image(player, R.id.repeat_button));
        click(player, R.id.repeat_button);
        // The icon shows repeat on opening, the first click stores false and swaps the icon, and
        // the second click stores true again.
        assertFalse(session.getBooleanPreferences("com.dalronia.action.REPEAT"));
        assertEquals(R.drawable.ic_action_not_repeat, image(player, R.id.repeat_button));
        click(player, R.id.repeat_button);
        assertTrue(session.getBooleanPreferences("com.dalronia.action.REPEAT"));
    }

    @Test
    public void aSongPlayedToItsEndStopsOrWithRepeatPlaysTheNextOne() {
        AppDriver.media("first", 3000);
        PlayerFragment player = open(false);
        // The click sets repeat to false, so when the 3000 ms song is served for 4000 ms it
        // reaches its end, the service stops and no next song starts.
        click(player, R.id.repeat_button);
        click(player, R.id.play_song_button);
        AppDriver.serve(null, 4000);
        assertFalse(session.getMediaServiceRunningFlag());
        assertNull(AppDriver.nextStart(MediaPlayerService.class));

        // With repeat back to true, the song's end starts loved, the next song after first, and
        // stores position 1.
        click(player, R.id.repeat_button);
        click(player, R.id.play_song_button);
        long start = System.nanoTime();
        AppDriver.serve(null, 4000);
        // Measured in real time: serving the song's end, including the move to the next song, must
        // finish within one second.
        assertTrue("the song's end held the screen", System.nanoTime() - start < 1000_000_000L);
        assertEquals("loved", AppDriver.nextStart(MediaPlayerService.class).getStringExtra("title"));
        assertEquals(1, session.getCurrentCursorPosition());
    }

    @Test
    public void aClosedPlayerDoesNotMoveOnAtTheSongsEndFromItsOwnList() {
        session.setStringPreferences("LIST_KEY", "FAV_LIST");
        // A player opened on the favourite list and then destroyed must not react to later song
        // ends, so the next play from position 1 of the song list moves on to last.
        Robolectric.buildActivity(PlayerFragment.class).setup().pause().stop().destroy();
        session.setStringPreferences("LIST_KEY", "SONG_LIST");
        session.setCurrentCursorPosition(1);
        AppDriver.media("loved", 3000);
        click(open(false), R.id.play_song_button);
        AppDriver.serve(null, 4000);
        assertEquals("last", AppDriver.nextStart(MediaPlayerService.class).getStringExtra("title"));
    }

    @Test
    public void withRepeatOnARepeatBroadcastStopsTheService() {
        open(false);
        // Sends the repeat action as a local broadcast while the preference is in its opening
        // state; the screen must then stop the service.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.dalronia.action.REPEAT"));
        AppDriver.idle();
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theFavouriteIconAddsAndRemovesTheSong() {
        PlayerFragment player = open(false);
        ContentDatabaseHandler db = ContentDatabaseHandler.getDbHelperInstance(app);
        int firstId = lovedId - 1;
        click(player, R.id.mediaPlayer_isFavourite);
        assertTrue(db.isFavourite(firstId));
        assertEquals(R.drawable.favourite, image(player, R.id.mediaPlayer_isFavourite));
        // A repeat click must not reset the favourite icon.
        click(player, R.id.repeat_button);
        assertEquals(R.drawable.favourite, image(player, R.id.mediaPlayer_isFavourite));
        click(player, R.id.mediaPlayer_isFavourite);
        assertFalse(db.isFavourite(firstId));
        assertEquals(R.drawable.un_favourite, image(player, R.id.mediaPlayer_isFavourite));
    }

    @Test
    public void theMenuSharesAndTheListMenuAndBackGoToTheList() {
        PlayerFragment player = open(false);
        // The share text names the song on screen, which is first here.
        shadowOf(player).clickMenuItem(R.id.share_app_menu);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("first"));

        shadowOf(player).clickMenuItem(R.id.list_menu);
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // The list menu opens MainActivity and finishes the player; the back press below also
        // opens MainActivity.
        assertTrue(player.isFinishing());

        player = open(false);
        player.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
