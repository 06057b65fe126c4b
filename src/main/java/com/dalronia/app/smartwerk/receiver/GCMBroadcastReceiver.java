/*
 * Forwards each incoming push intent to GCMIntentService and bumps the launcher icon badge by one.
 * The count is kept in session preferences under the key "BEDGE" and starts from 0 when absent.
 * For example, a stored 3 becomes 4 and is shown as 4.
 */
package com.dalronia.app.smartwerk.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.services.GCMIntentService;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver{

    private SessionPreferences session;

    @Override
    public void onReceive(Context context, Intent intent) {

        session = SessionPreferences.getInstance(context);

        // Retargeting the received intent itself, rather than creating a new one, lets the service
        // see the original extras.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the broadcast as handled for any later ordered receivers.
        setResultCode(Activity.RESULT_OK);

        int badgeCount = session.getIntegerPreferences().getInt("BEDGE", 0);
        session.setIntegerPreferences("BEDGE", ++badgeCount);

        ShortcutBadger.with(context).count(badgeCount);
    }
}
