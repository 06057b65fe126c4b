/*
 * Shows the playback screen for one song, taken from the favourites list or from the full song
 * list depending on the "LIST_KEY" session preference, and drives the shared MediaPlayerUtility
 * from its buttons. The song is the row at the cursor position stored in SessionPreferences.
 * onResume re-reads that row, refreshes the title, favourite and repeat icons, and registers a
 * local receiver for "com.dalronia.STATUS" broadcasts. Each status broadcast moves the seek bar
 * and time labels, closes the wait dialog and, near the end of a track, stops the service and,
 * with repeat on, moves to the next song. Clicks act only while a network connection exists, and
 * each click reruns onResume so the screen follows the new state.
 */
package com.dalronia.app.smartwerk.Ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.Ui.activity.ApplicationAnalytics;
import com.dalronia.app.smartwerk.Ui.activity.MainActivity;
import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.entity.AppManager;
import com.dalronia.app.smartwerk.entity.DatabaseEnum;
import com.dalronia.app.smartwerk.entity.MediaPlayerUtility;
import com.dalronia.app.smartwerk.entity.DalroNiaUtilty;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;
import com.dalronia.app.smartwerk.receiver.SongListReceiver;
import com.dalronia.app.smartwerk.services.MediaPlayerService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Extends AppCompatActivity and is its own click listener for the play, next, previous and repeat
 * buttons; onCreate reads the "ClickToPlay" extra from the launching intent.
 */
public class PlayerFragment extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used as the prefix of the description in analytics exception reports from getSongDetails.
     */
    private String TAG = "PlayerFragment";
    /**
     * Shared helper from getDbHelperInstance, queried for the song lists, a song's favourite state
     * and songs by title.
     */
    private ContentDatabaseHandler db;

    /**
     * Every play, pause, resume, seek, next and previous action goes through this shared instance
     * from getInstante.
     */
    private MediaPlayerUtility mPlayerUtility;
    private SeekBar songSeekBar;

    private ImageView previousB;
    private ImageView playB;
    private ImageView nextB;
    private ImageView fav;
    private ImageView repeatB;

    private TextView currentSongTime;
    private TextView endSongTime;
    private TextView songTitleView;
    /**
     * Both values are set by getSongDetails from the row at the session's cursor position and stay
     * null until it succeeds. They feed the title view, the dialog text and the share and download
     * file names.
     */
    private String songTitle;
    private String songPath;
    /**
     * Local copy of the favourite state, flipped by the favourite click so the icon changes
     * without a new database query.
     */
    private boolean isFavouriteSong;
    private Context mContext;
    private SessionPreferences session;
    /**
     * "mm:ss" prints only the minutes and seconds of a Date built from milliseconds, read in UTC
     * so the device's time zone adds no offset. For example, 185000 ms prints "03:05".
     */
    private DateFormat formatter = new SimpleDateFormat("mm:ss");
    public Toolbar toolbar;
    /**
     * Chosen once in onCreate, so a later change to "LIST_KEY" only affects a new instance of this
     * screen. It is closed in onDestroy.
     */
    private Cursor allSongsCursor;
    private Cursor allFavSongsCursor;
    private Cursor songCursor;
    private Tracker mTracker;

    private InterstitialAd mInterstitialAd;
    /**
     * Progress dialog from startDialog. updateBottomBar dismisses it on the first status broadcast
     * that arrives while the service runs.
     */
    private MaterialDialog dialog;
    private AdView mAdView;
    /**
     * Built once in onCreate and loaded into mAdView on every resume.
     */
    private AdRequest adRequest;

    /**
     * Registered only while the "com.dalronia.action.REPEAT" preference is true, and unregistered
     * when it is switched off or the screen is destroyed.
     */
    private SongListReceiver repeatReceiver = new SongListReceiver();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the manifest's application class to be ApplicationAnalytics; otherwise it
        // throws ClassCastException.
        ApplicationAnalytics application = (ApplicationAnalytics) getApplication();
        mTracker = application.getDefaultTracker();
        mContext = this;
        // Must be set before anything is formatted, so a millisecond count prints as elapsed time
        // and not as a local clock time.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        setContentView(R.layout.player);
        db = ContentDatabaseHandler.getDbHelperInstance(getApplicationContext());
        mPlayerUtility = MediaPlayerUtility.getInstante(this);
        session = SessionPreferences.getInstance(getApplicationContext());
        // "FAV_LIST" selects the favourites; any other stored value selects every song.
        if(session.getStringPreferences("LIST_KEY").equals("FAV_LIST")){
            allSongsCursor = db.getAllFavourites();
        } else {
            allSongsCursor = db.getAllSongsDetails();
        }
        toolbar  = (Toolbar) findViewById(R.id.app_bar1);
        setSupportActionBar(toolbar);
        songSeekBar = (SeekBar) findViewById(R.id.mPlayer_seek_bar);
        songSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek only happens while a network connection exists. Otherwise an alert
                // shows and the player keeps its position, even though the bar stays where the
                // user dropped it.
                if(!DalroNiaUtilty.isNetworkConnected(mContext)){
                    DalroNiaUtilty.showAlertDialog(mContext);
                }else {
                    // Shows the play icon during the seek. The next status broadcast sets the
                    // pause icon again while the service runs.
                    playB.setBackgroundResource(R.drawable.play);
                    // Progress is in milliseconds, because updateBottomBar sets the bar's max to
                    // the track duration in milliseconds.
                    mPlayerUtility.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //gets called when were touching it (when we press down)
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                //called when changing state
            }
        });
        //initilizing text views
        currentSongTime = (TextView) findViewById(R.id.currentTime);
        endSongTime = (TextView) findViewById(R.id.endTime);
        //initilizing Play button
        playB = (ImageView) findViewById(R.id.play_song_button);
        playB.setOnClickListener(this);
        //initilizing next song button
        nextB = (ImageView) findViewById(R.id.next_song_button);
        nextB.setOnClickListener(this);
        //initilizing previous song button
        previousB = (ImageView) findViewById(R.id.previous_song_button);
        previousB.setOnClickListener(this);
        //initilizing Repeat button
        repeatB = (ImageView) findViewById(R.id.repeat_button);
        repeatB.setOnClickListener(this);

        // True when the caller has just started playback, so the wait dialog stays up until the
        // first status broadcast.
        boolean clickToPlay = getIntent().getBooleanExtra("ClickToPlay", false);

        if(clickToPlay){
            startDialog();
        }

        // The request is built here but loaded into the view only in onResume.
        mAdView = (AdView)findViewById(R.id.mediaPlayerAd);
        // Create an ad request.

        adRequest = new AdRequest.Builder()
                .build();
    }

    /**
     * Reads the title, path and favourite state of the row at the session's cursor position, then
     * updates the title view and favourite icon. If the position is outside the cursor, getString
     * throws, and a null cursor throws too. Either exception is sent to analytics as non-fatal,
     * and the fields keep their earlier values.
     */
    private void getSongDetails() {
        try {
            allSongsCursor.moveToPosition(session.getCurrentCursorPosition());
            songTitle = allSongsCursor.getString(allSongsCursor.getColumnIndex(DatabaseEnum.TITLE.getDbColumn()));
            isFavouriteSong = db.isFavourite(allSongsCursor.getInt(allSongsCursor.getColumnIndex(DatabaseEnum.KEY_ROWID.getDbColumn())));
            songPath = allSongsCursor.getString(allSongsCursor.getColumnIndex(DatabaseEnum.PATH.getDbColumn()));
            songTitleView = (TextView) findViewById(R.id.songTitle);
            songTitleView.setText(songTitle);
            // The font is loaded from the "app.otf" asset again on every call.
            Typeface face = Typeface.createFromAsset(getAssets(), "app.otf");
            songTitleView.setTypeface(face);
            fav = (ImageView) findViewById(R.id.mediaPlayer_isFavourite);
            if (isFavouriteSong) {
                fav.setImageResource(R.drawable.favourite);
            } else {
                fav.setImageResource(R.drawable.un_favourite);
            }
            songCursor = db.getSongsByTitle(songTitle);
            if (allSongsCursor.moveToPosition(session.getCurrentCursorPosition())) {
                // The listener is replaced on each call. It reads the isFavouriteSong field when
                // clicked, not the value from the time it was set, so repeated taps alternate
                // correctly.
                fav.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isFavouriteSong) {
                            // The cursor is passed at whatever position it holds when tapped,
                            // which is the row moved to above unless something moved it since.
                            mPlayerUtility.setUnFavourite(allSongsCursor);
                            fav.setImageResource(R.drawable.un_favourite);
                        } else {
                            mPlayerUtility.setFavourite(allSongsCursor);
                            fav.setImageResource(R.drawable.favourite);
                        }
                        isFavouriteSong = !isFavouriteSong;
                    }
                });
            }
        }catch (Exception e){
            //android analytics
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(this, null)
                                    .getDescription(TAG+": "+ Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    protected void onResume() {
        super.onResume();
        // Start the AdView rendering loop.


        if (adRequest != null && mAdView != null) {

            mAdView.loadAd(adRequest);
        }
        //log google analytics
        Log.i("Player", "Setting screen name: Media Player");
        mTracker.setScreenName("PlayerFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The pause icon shows only when the service is flagged as running and not paused. Stopped
        // or paused both show play.
        if (session.getMediaServiceRunningFlag() && !session.getMediaServiceIsPaused()) {
            playB.setBackgroundResource(R.drawable.pause);
        } else {
            playB.setBackgroundResource(R.drawable.play);

        }
        // onResume also runs after every button click; each registration first drops the earlier
        // one, so the receiver is held once until onDestroy.
        if (!bReceiver.getDebugUnregister()) {
            registerBroadCastReceiver();
        }
        // Reloads the current row after registering, so the title and favourite icon match the
        // position a click may have just changed.
        getSongDetails();
        // The repeat preference sets both the icon and whether the repeat receiver is held,
        // keeping the two in step.
        if (session.getBooleanPreferences("com.dalronia.action.REPEAT")) {
            repeatB.setImageResource(R.drawable.ic_action_repeat);
            registerRepeatBroadCastReceiver();
        }else {
            repeatB.setImageResource(R.drawable.ic_action_not_repeat);
            unRegisterRepeatBroadcastReceiver();
        }

    }

    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Both receivers are dropped before the cursor is closed, so no later broadcast reaches a
        // screen whose cursor is gone.
        unRegisterBroadcastReceiver();
        unRegisterRepeatBroadcastReceiver();
        // The lists give null instead of an empty cursor.
        if (allSongsCursor != null) {
            allSongsCursor.close();
        }
        super.onDestroy();
    }

    /**
     * getSongDetails runs first so the dialog names the song at the current stored position.
     * cancelable(false) means the back button cannot close it; the dismissals in updateBottomBar
     * do.
     */
    private void startDialog(){
        getSongDetails();
        dialog=  new MaterialDialog.Builder(this)
                .content(getString(R.string.pleaseWait)+" "+getString(R.string.playing)+" (" + songTitle+")")
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Receives "com.dalronia.STATUS" broadcasts carrying "duration" and "seekTo" extras in
     * milliseconds. Missing extras count as 0.
     */
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBottomBar(intent);
        }
    };

    /**
     * While the service is flagged as stopped, only the play icon changes. Otherwise the extras
     * drive the bar and labels. For example, duration 200000 and seekTo 65000 set max 200000 and
     * progress 65000, and the labels read "01:05" and "03:20".
     */
    private void updateBottomBar(Intent intent){

        if (!session.getMediaServiceRunningFlag()){
            playB.setBackgroundResource(R.drawable.play);
        } else {
            playB.setBackgroundResource(R.drawable.pause);
            int duration = intent.getIntExtra("duration", 0);
            int seekTo = intent.getIntExtra("seekTo", 0);

            if((seekTo >= 1000) || (dialog != null && dialog.isShowing())) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // Because of this check, the dialog is closed on any broadcast received while running,
            // whatever seekTo is.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            songTitleView.setText(songTitle);
            // Max is set before progress because a SeekBar clamps progress to its current max; the
            // other order could cut a new position short.
            songSeekBar.setMax(duration);
            songSeekBar.setProgress(seekTo);
            Date durationDate = new Date(duration);
            // Only minutes and seconds print, so a track of an hour or more wraps. For example,
            // 3725000 ms prints "02:05".
            String formatedEndSong = formatter.format(durationDate);
            Date seekToTime = new Date(seekTo);
            String formatedCurrentTime = formatter.format(seekToTime);
            currentSongTime.setText(formatedCurrentTime);
            endSongTime.setText(formatedEndSong);
            // Integer division turns any remaining time under 100 ms into 0. For example, 200000 -
            // 199950 = 50 gives 50 / 100 = 0, which ends the track. A broadcast with neither extra
            // gives 0 - 0 and also lands here.
            long remainingTimeInTenths= (duration - seekTo)/100;
            if(remainingTimeInTenths == 0){
                Intent stopMediaService = new Intent(this, MediaPlayerService.class);
                stopService(stopMediaService);
                session.resetSession();
                if(session.getBooleanPreferences("com.dalronia.action.REPEAT")){
                    // With repeat on, the next row of the same cursor is played and the running
                    // flag is cleared.
                    mPlayerUtility.nextSong(allSongsCursor);
                    session.setMediaServiceRunningFlag(false);
                }


            }

        }
    }

    @Override
    public void onClick(View v) {
        // Without a connection, no button acts, including the repeat toggle, and the onResume
        // refresh below is skipped.
        if (!DalroNiaUtilty.isNetworkConnected(PlayerFragment.this)) {
            DalroNiaUtilty.showAlertDialog(PlayerFragment.this);
        } else {
            switch (v.getId()) {
                case R.id.previous_song_button:
                    mPlayerUtility.prevousSong(allSongsCursor);
                    // startDialog reloads details from the stored position, so the dialog shows
                    // the song that nextSong or prevousSong moved to, provided that call updated
                    // the session position.
                    startDialog();
                    //analytics
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("previous")
                            .build());
                    break;
                case R.id.next_song_button:
                    mPlayerUtility.nextSong(allSongsCursor);
                    startDialog();
                    //analytics
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Next Song")
                            .build());
                    break;
                case R.id.repeat_button:
                    // The preference and the repeat receiver are switched together, so the
                    // receiver is held exactly while repeat is on.
                    boolean isRepeat =session.getBooleanPreferences("com.dalronia.action.REPEAT");
                    if (isRepeat){
                        session.setBooleanPreferences("com.dalronia.action.REPEAT",false);
                        repeatB.setImageResource(R.drawable.ic_action_not_repeat);
                        unRegisterRepeatBroadcastReceiver();
                    } else {
                        session.setBooleanPreferences("com.dalronia.action.REPEAT",true);
                        repeatB.setImageResource(R.drawable.ic_action_repeat);
                        registerRepeatBroadCastReceiver();
                    }
                    break;
                case R.id.play_song_button:
                    // Three states: playing goes to pause, paused goes to resume, and a stopped
                    // service starts playback of the current cursor row with the wait dialog.
                    if (session.getMediaServiceRunningFlag() && !session.getMediaServiceIsPaused()) {
                        playB.setBackgroundResource(R.drawable.play);
                        mPlayerUtility.pauseSong();
                    } else if (session.getMediaServiceRunningFlag() && session.getMediaServiceIsPaused()) {
                        playB.setBackgroundResource(R.drawable.pause);
                        mPlayerUtility.resumeSong();
                    } else {
                        mPlayerUtility.playSong(allSongsCursor);
                        playB.setBackgroundResource(R.drawable.pause);
                        startDialog();
                    }
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Play")
                            .build());
                    break;
            }
            // This reruns the onResume refresh, so the title, favourite icon and repeat icon follow
            // the cursor position and preference that the click just changed. The play icon keeps
            // the image set above: the service changes the flags onResume reads only later.
            Drawable playImage = playB.getBackground();
            onResume();
            playB.setBackground(playImage);
        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_player_menu, menu);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.share_app_menu:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Share")
                        .setAction("MediaPlayer Share MenuItem")
                        .build());
                // The shared file is expected at the save directory plus the title and ".mp3". A
                // null title builds "null.mp3".
                String fileTodownload = DalroNiaUtilty.sTellMeWhereToSave(this) + "/"+ songTitle+".mp3";
                DalroNiaUtilty.shareAudio(this, fileTodownload, songTitle);
                break;

            case R.id.list_menu:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("goToMenu")
                        .setAction("List menuItem")
                        .build());
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity in the task to the front, and finish
                // removes this screen from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.downloadItem_menu:
                String fileExtension = ".mp3";
                String fileToDownload = DalroNiaUtilty.sTellMeWhereToSave(mContext) + "/" + songTitle+ fileExtension;
                File file = new File(fileToDownload);
                // When the file is already there, the user confirms before AppManager runs again.
                // Otherwise the download starts at once.
                if (file.exists() || songPath == null)
                    new AlertDialogWrapper.Builder(mContext)
                            .setMessage(songTitle + ", " + mContext.getResources().getString(R.string.fileAlreadyExist))
                            .setIcon(R.drawable.ic_file_download_white_24dp)
                            .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new AppManager(mContext, songPath, songTitle, "", getSupportFragmentManager()).execute();

                                }
                            })
                            .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            })
                            .show();
                else {
                    // do downloading of MP3 file here
                    new AppManager(mContext, songPath, songTitle, "", getSupportFragmentManager()).execute();
                }
                // The event is sent as soon as the menu item is chosen, before the user answers
                // any dialog.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Download")
                        .setAction("MediaPlayer Download MenuItem")
                        .build());
                break;
        }
        // Returns true for every item, so items not listed above are also reported as handled.
        return true;

    }
    /**
     * Registers on the LocalBroadcastManager of the application context, so only broadcasts sent
     * in-process through that manager arrive.
     */
    private void registerBroadCastReceiver() {
        LocalBroadcastManager bManager = LocalBroadcastManager .getInstance(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalronia.STATUS");
        bManager.unregisterReceiver(bReceiver);
        bManager.registerReceiver(bReceiver, intentFilter);

    }
    private void unRegisterBroadcastReceiver(){
        LocalBroadcastManager bManager = LocalBroadcastManager .getInstance(getApplicationContext());
        bManager.unregisterReceiver(bReceiver);
    }

    /**
     * Uses the same drop-then-register step as the status receiver, so repeated calls from
     * onResume or the repeat click keep a single registration.
     */
    private void registerRepeatBroadCastReceiver() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalronia.action.REPEAT");
        bManager.unregisterReceiver(repeatReceiver);
        bManager.registerReceiver(repeatReceiver, intentFilter);

    }

    private void unRegisterRepeatBroadcastReceiver(){
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getApplicationContext());
        bManager.unregisterReceiver(repeatReceiver);
    }
    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity, with the same CLEAR_TOP behaviour as the list menu
        // item.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

}
