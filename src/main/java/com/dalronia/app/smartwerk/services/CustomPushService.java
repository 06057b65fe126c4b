/*
 * Posts one notification whose whole body is the custom_push_notification layout and which opens
 * MainActivity when tapped, then stops. Nothing binds to it, and each start posts again under the
 * same id, replacing the earlier notification.
 */
package com.dalronia.app.smartwerk.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.Ui.activity.MainActivity;

/**
 * Started by CustomPushNotification: posts the custom_push_notification view as a notification
 * that opens MainActivity, then stops itself.
 */
public class CustomPushService extends Service {

    public static final int CUSTOM_PUSH_NOTIFICATION_ID = 44861809;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for MainActivity;
        // GCMIntentService builds the same one.
        PendingIntent openMain = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(openMain)
                .setContent(new RemoteViews(getPackageName(), R.layout.custom_push_notification))
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(CUSTOM_PUSH_NOTIFICATION_ID, notification);
        // stopSelf(startId) stops only if no later start has arrived, and START_NOT_STICKY keeps
        // the system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
