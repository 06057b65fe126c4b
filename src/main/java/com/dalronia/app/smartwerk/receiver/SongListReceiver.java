/*
 * Stops MediaPlayerService whenever this receiver gets a broadcast. The intent's action and extras
 * are not checked, so any broadcast routed here ends playback.
 */
package com.dalronia.app.smartwerk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.entity.MediaPlayerUtility;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;
import com.dalronia.app.smartwerk.services.MediaPlayerService;

public class SongListReceiver extends BroadcastReceiver {

    private SessionPreferences session;
    private MediaPlayerUtility mPlayerUtility;
    private ContentDatabaseHandler db;
    private Cursor allSongsCursor;

    @Override
    public void onReceive(Context context, Intent intent) {

        // stopService does nothing if the service is not running.
        Intent player = new Intent(context, MediaPlayerService.class);
        context.stopService(player);
    }
}
