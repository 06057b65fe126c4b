/*
 * Drives MediaPlayerService directly with start intents and checks what each action changes.
 * Robolectric's shadows show the player's state, the play notification and the status broadcast,
 * and SessionPreferences shows the running and paused flags. The helper command builds the service
 * on its first call and reuses that controller afterwards, so every command in one test reaches
 * the same service and player. After each command it idles the main looper, so the work the
 * service posted runs before the assertions.
 */
package com.dalronia.app.smartwerk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.services.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    /**
     * The path every command sends; setUp registers media info for it so the shadow player can
     * prepare it.
     */
    private static final String PATH = "http://localhost/a.mp3";
    private Application app;
    private SessionPreferences session;
    private NotificationManager notifications;
    private ServiceController<MediaPlayerService> controller;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUp();
        app = RuntimeEnvironment.getApplication();
        session = SessionPreferences.getInstance(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registers a 180000 ms duration with no preparation delay for PATH; this is the duration
        // the first status broadcast must report.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    private void command(String action) {
        Intent intent = new Intent(app, MediaPlayerService.class).setAction(action);
        // Every action carries the same extras, so SEEK_TO always targets 5000 ms and PLAY always
        // names the title a.
        intent.putExtra("path", PATH).putExtra("title", "a").putExtra("seekTo", 5000);
        if (controller == null) {
            // Only the first command creates the service, so state carries over from one command
            // to the next within a test.
            controller = Robolectric.buildService(MediaPlayerService.class, intent).create();
        }
        controller.withIntent(intent).startCommand(0, 1);
        // Advancing the main looper by 1.6 seconds runs the work the service posted to the main
        // thread, including delayed work due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private ShadowMediaPlayer player() {
        // Reads the service's private field mediaPlayer by reflection, so renaming that field
        // breaks these tests.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(controller.get(), "mediaPlayer"));
    }

    @Test
    public void playStartsThePathNotifiesAndReportsStatus() {
        List<Intent> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent);
            }
        }, new IntentFilter("com.dalronia.STATUS"));
        command("com.dalronia.action.PLAY");

        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(DataSource.toDataSource(PATH), player().getDataSource());
        assertTrue(session.getMediaServiceRunningFlag());
        Notification notification = shadowOf(notifications).getNotification(MediaPlayerService.PLAY_NOTIFICATION_ID);
        assertEquals("a", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(180000, statuses.get(0).getIntExtra("duration", 0));

        // A second PLAY while already playing must neither stop the service nor take the player
        // out of the started state.
        command("com.dalronia.action.PLAY");
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void pauseResumeSeekAndStopActOnThePlayerAndTheFlags() {
        command("com.dalronia.action.PLAY");
        command("com.dalronia.action.PAUSE");
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        assertTrue(session.getMediaServiceRunningFlag() && session.getMediaServiceIsPaused());

        command("com.dalronia.action.RESUME");
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertFalse(session.getMediaServiceIsPaused());

        command("com.dalronia.action.SEEK_TO");
        // The check is at least 5000 rather than exactly 5000, since the started player keeps
        // advancing during the idle after the seek.
        assertTrue(player().getCurrentPositionRaw() >= 5000);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        command("com.dalronia.action.STOP");
        assertEquals(ShadowMediaPlayer.State.STOPPED, player().getState());
        assertFalse(session.getMediaServiceRunningFlag());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void anUnknownActionStopsTheService() {
        // An action outside the handled set makes the service stop itself.
        command("com.dalronia.action.UNKNOWN");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void destroyingResetsTheSessionAndRemovesTheNotification() {
        command("com.dalronia.action.PLAY");
        // Destroying the service without a STOP must still clear the running flag and cancel the
        // play notification.
        controller.destroy();
        assertFalse(session.getMediaServiceRunningFlag());
        assertNull(shadowOf(notifications).getNotification(MediaPlayerService.PLAY_NOTIFICATION_ID));
    }
}
