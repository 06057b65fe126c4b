/*
 * Plays audio from a path or URL sent with PLAY, using one shared MediaPlayer that each new song
 * resets. PLAY starts a fresh PlaySong task; its background step sets the data source and begins
 * async preparation, and the prepared callback starts playback, posts the ongoing notification,
 * sets the running flag and schedules seekUpdation. From then on seekUpdation re-posts itself on
 * seekHandler every second while the session says running and not paused, each time publishing
 * duration and position. PAUSE, RESUME and SEEK_TO change the player and flags and then call
 * seekUpdation once. When a song ends, a final status is sent, the session is reset and the
 * service stops for the last start id.
 */
package com.dalronia.app.smartwerk.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.Ui.fragment.PlayerFragment;
import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;

import java.io.IOException;

/**
 * Started service driven by the intent action: PLAY, STOP, PAUSE, RESUME or SEEK_TO. Playback
 * state is mirrored into the SessionPreferences running and paused flags. Progress goes out as
 * local "com.dalronia.STATUS" broadcasts.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener {

    private static final String TAG = "MediaPlayerService";
    /**
     * Set by each PLAY request and read by sendNotification as the notification text; being
     * static, it outlives a single service instance.
     */
    private static String title;

    private MediaController mController;
    private MediaSession mSession;
    private MediaSessionManager mManager;

    /**
     * The same id is used to post the notification when playback starts and to cancel it in
     * onDestroy.
     */
    public static final int PLAY_NOTIFICATION_ID = 44861807;
    private final Handler handler = new Handler();
    /**
     * One player is reused for every song; PlaySong.startMedia resets it before a new data source
     * is set.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Cursor alSongsCursor;
    LocalBroadcastManager broadcaster;
    NotificationManager mNotificationManager;

    /**
     * An AsyncTask instance can be executed only once, so each PLAY request makes a new one.
     */
    PlaySong playSong = new PlaySong();
    /**
     * Created while the service is constructed, so the progress loop runs on that thread's looper
     * rather than in the AsyncTask's background thread.
     */
    Handler seekHandler = new Handler();
    /**
     * When true, seekUpdation publishes but does not schedule the next tick; it is set on a new
     * PLAY and on completion, and cleared once a song is prepared.
     */
    private boolean stopSeekBar = false;

    /**
     * Holds the newest start id, so the completion listener's stopSelf(serviceId) does nothing if
     * another start request came in afterwards.
     */
    private int serviceId;
    private SessionPreferences session;
    private ContentDatabaseHandler db;

    @Override
    public void onCreate() {
        super.onCreate();


        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        session = SessionPreferences.getInstance(getApplicationContext());
        db = ContentDatabaseHandler.getDbHelperInstance(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceId = startId;
        try {

            // A null intent from a sticky restart, or an intent without an action, throws here and
            // ends in the catch, which stops the service.
            if (intent.getAction().equals("com.dalronia.action.PLAY")) {
                String path = intent.getStringExtra("path");
                title = intent.getStringExtra("title");

                // Before switching songs, the old progress loop is ended: stopSeekBar prevents
                // rescheduling, one last status is published and any pending tick is removed.
                if(session.getMediaServiceRunningFlag()) {
                    stopSeekBar = true;
                    mediaPlayer.pause();
                    playSong.seekUpdation();
                    seekHandler.removeCallbacks(playSong.run);
                }

                playSong = new PlaySong();
                // execute runs doInBackground on a background thread, which only begins
                // preparation; playback starts later in the prepared callback.
                playSong.execute(path);
                session.setMediaServiceIsPaused(false);

            } else if (intent.getAction().equals("com.dalronia.action.STOP")) {
                mediaPlayer.stop();
                session.setMediaServiceRunningFlag(false);
                // Stopping the service leads to onDestroy, which releases the player, resets the
                // session and removes the notification.
                stopSelf();
            } else if (intent.getAction().equals("com.dalronia.action.PAUSE")) {
                mediaPlayer.pause();
                // The running flag stays true during a pause, but seekUpdation then publishes
                // nothing and does not re-post, so the progress loop ends.
                session.setMediaServiceRunningFlag(true);
                session.setMediaServiceIsPaused(true);
                playSong.seekUpdation();
            } else if (intent.getAction().equals("com.dalronia.action.RESUME")) {
                mediaPlayer.start();
                session.setMediaServiceRunningFlag(true);
                session.setMediaServiceIsPaused(false);
                // With running set and paused cleared, this seekUpdation call publishes a status
                // and restarts the one-second loop.
                playSong.seekUpdation();
            } else if (intent.getAction().equals("com.dalronia.action.SEEK_TO")) {
                mediaPlayer.pause();
                // The position is in milliseconds; a missing extra seeks to 0, the start of the
                // song.
                int seekTo = intent.getIntExtra("seekTo", 0);
                mediaPlayer.seekTo(seekTo);
                mediaPlayer.start();
                session.setMediaServiceRunningFlag(true);
                session.setMediaServiceIsPaused(false);
                playSong.seekUpdation();
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            stopSelf();
            Log.i("MediaPlayerService", e.getMessage());
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // release must come after stop, and the player cannot be used again afterwards.
        mediaPlayer.stop();
        mediaPlayer.release();
        seekHandler.removeCallbacks(playSong.run);
        // Clearing the session flags lets the next PLAY start without running the switch-song
        // branch.
        session.resetSession();
        stopSelf();
        mNotificationManager.cancel(PLAY_NOTIFICATION_ID);
        super.onDestroy();
    }

    /**
     * Creates a new player with the service as prepared listener, so onPrepared below starts
     * playback once async preparation finishes.
     */
    private void startMedia(String path) {
        Uri uri = Uri.parse(path);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(getApplicationContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    // Send an Intent with the action "com.dalronia.STATUS". UI must be listen to this Intent and can update its status.
    // It is delivered at once, so the listeners see it before the caller changes the session flags.
    private void sendToUi(int duration, int seekTo)
    {
        Intent statusIntent = new Intent("com.dalronia.STATUS");

        statusIntent.putExtra("duration", duration);
        statusIntent.putExtra("seekTo", seekTo);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(statusIntent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }

    /**
     * Builds a notification whose content view is the play_audio layout and whose tap opens
     * PlayerFragment through its parent stack.
     */
    private Notification playNotification() {
        Intent resultIntent = new Intent(this, PlayerFragment.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(PlayerFragment.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews expanded = new RemoteViews(getPackageName(), R.layout.play_audio);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle("Custom View").build();

        notification.contentView = expanded;

        return notification;
    }

    /**
     * Builds the notification posted when a song is prepared, showing the app name and the current
     * title.
     */
    private Notification sendNotification() {
        Intent resultIntent = new Intent(this, PlayerFragment.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(PlayerFragment.class);
        stackBuilder.addNextIntent(resultIntent);

        new RemoteViews(getPackageName(), R.layout.custom_push_notification);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the Notification
        NotificationCompat.Builder foregroundNoti = new NotificationCompat.Builder(this);
        foregroundNoti.setSmallIcon(R.drawable.ic_play_arrow_black_24dp)
                .setAutoCancel(true)
                .setLocalOnly(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(title); // Title


        Notification playNotification = foregroundNoti.build();
        // Assigning flags replaces those set by the builder, making the notification ongoing,
        // insistent and light-showing as well as auto-cancel.
        playNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_SHOW_LIGHTS;


        return playNotification;
    }


    /**
     * The background part only starts async preparation; its value is publishProgress, which
     * delivers duration and position to onProgressUpdate on the main thread.
     */
    private class PlaySong extends AsyncTask<String, Integer, String> implements MediaPlayer.OnPreparedListener {

        public PlaySong() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            startMedia(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // This is called each time you call publishProgress()
            Intent statusIntent = new Intent("com.dalronia.STATUS");

            // progress[0] is the duration and progress[1] the current position, both in
            // milliseconds, as passed by seekUpdation.
            statusIntent.putExtra("duration", progress[0]);
            statusIntent.putExtra("seekTo", progress[1]);
            // Unlike sendToUi, this broadcast is queued rather than delivered at once.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(statusIntent);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        /**
         * Together with postDelayed in seekUpdation this forms the repeating one-second progress
         * tick.
         */
        Runnable run = new Runnable() {
            @Override
            public void run() {
                seekUpdation();
            }
        };

        @Override
        public void onPrepared(MediaPlayer mp) {

        }

        protected void onCancelled() {
            mediaPlayer.stop();
            session.resetSession();
            super.onCancelled();
        }

        /**
         * Example: at 42 s into a 180 s song it publishes (180000, 42000) and schedules the next
         * tick 1000 ms later; any exception is logged, and since nothing is re-posted, the loop
         * ends.
         */
        public void seekUpdation(){

            try{
                int mediaPos = mediaPlayer.getCurrentPosition();
                int mediaMax = mediaPlayer.getDuration();

                // Check if service is running (playing or paused)
                if(session.getMediaServiceRunningFlag() && !session.getMediaServiceIsPaused()) {

                    publishProgress(mediaMax, mediaPos);

                    // Check if the service should continue to run, if not stop updating next values
                    if (!stopSeekBar) {
                        seekHandler.postDelayed(run, 1000);
                    }
                }

            } catch (Exception e){
                e.printStackTrace();
                Log.i("MediaPlayerService", e.getMessage());
            }
        }

        private void startMedia(String path) {

            Uri.parse(path);
            // Resetting returns the shared player to its idle state so a new data source can be
            // set after a previous song.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // On completion the loop stops, the session is reset and the service stops unless a
            // newer start request arrived.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The last status reports the end while the running flag is still set, so the
                    // player can act on the song's end.
                    sendToUi(mp.getDuration(), mp.getDuration());
                    mp.stop();
                    stopSeekBar = true;
                    session.resetSession();
                    stopSelf(serviceId);
                }
            });

            try {
                mediaPlayer.setDataSource(path);
                // This listener is set on each prepare and is what starts playback and the
                // progress loop.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mNotificationManager.notify(PLAY_NOTIFICATION_ID, sendNotification());
                        stopSeekBar = false;
                        session.setMediaServiceRunningFlag(true);
                        // The first tick comes 1500 ms after start, later ones every 1000 ms.
                        seekHandler.postDelayed(run, 1500);
                    }
                });
                // prepareAsync returns at once, so doInBackground finishes before the song starts
                // playing.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }
}
