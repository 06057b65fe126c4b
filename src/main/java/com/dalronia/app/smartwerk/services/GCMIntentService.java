/*
 * Turns a push message into a notification titled with the app name that opens MainActivity when
 * tapped. IntentService runs onHandleIntent on a worker thread, one intent at a time, and stops
 * itself once its queue is empty.
 */
package com.dalronia.app.smartwerk.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.Ui.activity.MainActivity;
import com.dalronia.app.smartwerk.receiver.GCMBroadcastReceiver;

/**
 * Handles the push intent that GCMBroadcastReceiver hands on: posts its "message" as a
 * notification that opens MainActivity, then releases the receiver's wake lock.
 */
public class GCMIntentService extends IntentService {

    /**
     * Differs from CUSTOM_PUSH_NOTIFICATION_ID, so a new push replaces only the previous push
     * notification and leaves the custom one.
     */
    public static final int PUSH_NOTIFICATION_ID = 44861808;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PendingIntent openMain = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(openMain)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(intent.getStringExtra("message"));
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(PUSH_NOTIFICATION_ID, builder.build());
        // Comes last, after notify, so the device stays awake until the notification is posted; it
        // releases the wake lock taken when the receiver started this service.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
