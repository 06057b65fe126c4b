/*
 * Starts CustomPushService with a new explicit intent on each broadcast; the received intent and
 * its extras are not passed on.
 */
package com.dalronia.app.smartwerk.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dalronia.app.smartwerk.services.CustomPushService;

public class CustomPushNotification extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentService = new Intent(context, CustomPushService.class);
        context.startService(intentService);
    }
}
