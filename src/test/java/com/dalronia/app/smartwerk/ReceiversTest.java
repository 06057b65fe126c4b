/*
 * Checks the app's broadcast receivers and the services they start. A GCM receive raises the
 * stored badge count and queues GCMIntentService, which posts the message as a notification and
 * releases its wake lock. A custom push queues CustomPushService, which posts a notification with
 * a custom layout and stops itself. NotificationReceiver cancels a notification only when a type
 * is named, and an uninstall broadcast ends up as an analytics hit. Tests start the services by
 * hand from the intents the receivers queued, taken with AppDriver.nextStart.
 */
package com.dalronia.app.smartwerk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.receiver.CustomPushNotification;
import com.dalronia.app.smartwerk.receiver.UninistallReceiver;
import com.dalronia.app.smartwerk.services.CustomPushService;
import com.dalronia.app.smartwerk.services.GCMIntentService;
import com.dalronia.app.smartwerk.services.NotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUp();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Intent lastBroadcast(String action) {
        // Keeps the last matching broadcast, so after repeated sends the newest wins; returns null
        // when none matches.
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void aGcmPushRaisesTheBadgeAndNotifiesItsMessage() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New songs"));
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "More songs"));
        AppDriver.idle();
        // Each push adds one to the stored count, so two pushes give 2, and the badge broadcast
        // carries the same total.
        assertEquals(2, SessionPreferences.getInstance(app).getIntegerPreferences().getInt("BEDGE", 0));
        assertEquals(2, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", 0));

        // Drops the first queued start, for New songs, so the second one, carrying More songs, is
        // the one handled.
        AppDriver.nextStart(GCMIntentService.class);
        Intent push = AppDriver.nextStart(GCMIntentService.class);
        // handleIntent runs the intent service's work on the test thread, so the notification
        // exists right after this line.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        Notification notification = shadowOf(notifications).getNotification(GCMIntentService.PUSH_NOTIFICATION_ID);
        assertEquals("More songs", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The latest wake lock must no longer be held once handling ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aCustomPushPostsTheCustomNotification() {
        app.sendBroadcast(new Intent(app, CustomPushNotification.class));
        AppDriver.idle();
        Intent start = AppDriver.nextStart(CustomPushService.class);
        // startCommand delivers the queued intent; the service must post its notification and stop
        // itself.
        CustomPushService service = Robolectric.buildService(CustomPushService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(notifications).getNotification(CustomPushService.CUSTOM_PUSH_NOTIFICATION_ID);
        assertEquals(R.layout.custom_push_notification, notification.contentView.getLayoutId());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notificationReceiverCancelsOnlyWhenTheIntentNamesAType() {
        notifications.notify(7, new Notification());
        // An id without a type leaves notification 7 in place; adding the CANCEL type removes it.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra(NotificationReceiver.EXTRA_NOTIFICATION_ID, 7));
        AppDriver.idle();
        assertNotNull(shadowOf(notifications).getNotification(7));

        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra(NotificationReceiver.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(NotificationReceiver.EXTRA_NOTIFICATION_TYPE, NotificationReceiver.NotificationReceiverType.CANCEL));
        AppDriver.idle();
        assertNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void anUninstallIsSentThroughTheApplicationsTracker() throws Exception {
        // A device grants these at install; the tracker stores each hit in its own database. An
        // earlier test's analytics, made without them and bound to its own files, is let go.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.gms.analytics.internal.zzf"), "zzQn", null);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED).setClass(app, UninistallReceiver.class));
        // Polls until the tracker's database holds exactly one hit whose string matches the
        // pattern; a missing database file or a query that throws, as before hits2 exists, both
        // count as not yet done.
        AppDriver.waitFor(() -> {
            if (!app.getDatabasePath("google_analytics_v4.db").exists()) {
                return false;
            }
            SQLiteDatabase hits = SQLiteDatabase.openDatabase(app.getDatabasePath("google_analytics_v4.db").getPath(), null, 0);
            try (Cursor cursor = hits.rawQuery("select hit_string from hits2 where hit_string like ?", new String[]{"%ec=Un%20Inistall%"})) {
                return cursor.getCount() == 1;
            } catch (RuntimeException tableNotYetMade) {
                return false;
            }
        });
    }
}
