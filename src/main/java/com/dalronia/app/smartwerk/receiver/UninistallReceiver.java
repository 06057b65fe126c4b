/*
 * Sends an analytics event through the application's default tracker each time this receiver
 * fires. The event category is "Un Inistall" and the action includes the app name.
 */
package com.dalronia.app.smartwerk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.Ui.activity.ApplicationAnalytics;

public class UninistallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast needs the app's Application class to be ApplicationAnalytics; otherwise it
        // throws ClassCastException.
        ApplicationAnalytics application = (ApplicationAnalytics) context.getApplicationContext();
        Tracker mTracker = application.getDefaultTracker();

        //  un inistall
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Un Inistall").setAction("User Uninistall: " + context.getString(R.string.app_name)).build());
    }
}
