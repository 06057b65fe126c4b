/*
 * Sends playback commands to MediaPlayerService as intents tagged with an action. It keeps the
 * current track's cursor position in SessionPreferences so that play, next and previous agree on
 * where playback is. Callers get the shared instance through getInstante, then pass a cursor whose
 * rows hold the DatabaseEnum path, title, row id and last-time columns. Track-changing methods
 * stop the service, then start it with a PLAY action, a title and a path. Pause, resume and seek
 * reuse the same intent with a different action, and the favourite toggles copy the current row to
 * the database handler.
 */
package com.dalronia.app.smartwerk.entity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;
import com.dalronia.app.smartwerk.services.MediaPlayerService;

/**
 * Directly contact each important MediaPlayerUtility functionality.
 * For ex: play/pause, seek, next/previous etc.
 */
public class MediaPlayerUtility {
    private static ContentDatabaseHandler db;
    private static SessionPreferences session;
    private static Context mContext;
    private static Intent mPlayerService ;
    private static MediaPlayerUtility mMediaInstante = null;

    /**
     * return mediainstance if not null otherwise create new media utility instance
     * @param context
     * @return
     */
    public static MediaPlayerUtility getInstante(Context context){
       // The context is captured only on the first call and later contexts are ignored. db,
       // session and the service intent are still rebuilt from that first context on every call.
       if (mMediaInstante == null){
           mMediaInstante = new MediaPlayerUtility();
           mContext = context;
       }

        db = ContentDatabaseHandler.getDbHelperInstance(mContext);
        session = SessionPreferences.getInstance(mContext);
        // A fresh Intent on each call drops actions and extras left by earlier commands.
        mPlayerService = new Intent(mContext,MediaPlayerService.class);
        return mMediaInstante;
    }


    /**
     * Set the favourite flag with the current cursor
     */
    public void setFavourite(Cursor mCursor) {

        // Reads the row at the cursor's current position, so the caller must have moved the cursor
        // onto a valid row. Description and thumbnail are sent empty, the category is a fixed
        // string, and favourite is 1.
        int previousId = mCursor.getInt(mCursor.getColumnIndex(DatabaseEnum.KEY_ROWID.getDbColumn()));
        String title = mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.TITLE.getDbColumn()));
        String dbPath = mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.PATH.getDbColumn()));
        String description = "";
        String thumbnail = "";
        int lastTime = mCursor.getInt(mCursor.getColumnIndex(DatabaseEnum.LAST_TIME.getDbColumn()));
        int favourite=1;
        String category = "shelat";

        db.favouriteItem(previousId,title,description,dbPath,thumbnail,lastTime,favourite,category);
    }

    /**
     * UnFavourite the current cursor position
     */
    public void setUnFavourite(Cursor mCursor) {
        int previousId = mCursor.getInt(mCursor.getColumnIndex(DatabaseEnum.KEY_ROWID.getDbColumn()));
        String title = mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.TITLE.getDbColumn()));
        String dbPath = mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.PATH.getDbColumn()));
        String description = "";
        String thumbnail = "";
        int lastTime = mCursor.getInt(mCursor.getColumnIndex(DatabaseEnum.LAST_TIME.getDbColumn()));
       // Same copy as setFavourite, but with favourite 0, so favouriteItem receives identical
       // fields apart from the flag.
       int favourite=0;
        String category = "shelat";
        db.favouriteItem(previousId,title,description,dbPath,thumbnail,lastTime,favourite,category);
    }
    /**
     * Play the media item at the stored cursor position
     */
    public void playSong(Cursor mCursor){
        // Plays the row at the stored position, not the cursor's current row, and writes the same
        // position back after the service starts.
        int currentCursorPosition = session.getCurrentCursorPosition();
        mCursor.moveToPosition(currentCursorPosition);
        // Stopping the service before sending PLAY ends any current playback before the new track
        // is started.
        mContext.stopService(mPlayerService);
        String path  =  mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.PATH.getDbColumn()));
        String title =  mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.TITLE.getDbColumn()));
        mPlayerService.setAction("com.dalronia.action.PLAY");
        mPlayerService.putExtra("title", title);
        mPlayerService.putExtra("path",path);
        mContext.startService(mPlayerService);
        session.setCurrentCursorPosition(currentCursorPosition);

    }

    /**
     * Pause service command will be execute
     */
    public void pauseSong(){
        mPlayerService.setAction("com.dalronia.action.PAUSE");
        mContext.startService(mPlayerService);
    }

    /**
     * Resume service command will be execute
     */
    public void resumeSong(){
        mPlayerService.setAction("com.dalronia.action.RESUME");
        mContext.startService(mPlayerService);
    }


    /**
     * Seeking a music forwards and backwards
     * @param seekTo
     */
    public void seekTo(int seekTo){
        // Seek commands are sent only while the running flag in SessionPreferences is true;
        // otherwise the call does nothing.
        if(session.getMediaServiceRunningFlag()){
            mPlayerService.setAction("com.dalronia.action.SEEK_TO");
            mPlayerService.putExtra("seekTo", seekTo);
            mContext.startService(mPlayerService);

        }
    }
    public void nextSong(Cursor mCursor){
        int currentCursorPosition = session.getCurrentCursorPosition();
        mContext.stopService(mPlayerService);
        String path;
        String title;
        int nextPosition;
        int maxSize = mCursor.getCount();
        // With 5 rows and a stored position of 4, nextPosition becomes 5. moveToPosition(5) then
        // fails, so the else branch moves to row 0. A stored position of 5 or more goes straight
        // to 0.
        if(maxSize <= currentCursorPosition){
            nextPosition = 0;
        }else {
            nextPosition = currentCursorPosition + 1;
        }
        if(mCursor.moveToPosition(nextPosition)){
            path  =  mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.PATH.getDbColumn()));
            title =  mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.TITLE.getDbColumn()));
        }else {
            mCursor.moveToFirst();
            path  =  mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.PATH.getDbColumn()));
            title =  mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.TITLE.getDbColumn()));
            nextPosition = mCursor.getPosition();
        }
        // The new position is saved before the service starts, so a later next or previous call
        // steps from it.
        session.setCurrentCursorPosition(nextPosition);
        mPlayerService.setAction("com.dalronia.action.PLAY");
        mPlayerService.putExtra("title", title);
        mPlayerService.putExtra("path",path);
        mContext.startService(mPlayerService);

    }

    public void prevousSong(Cursor mCursor){
        int currentCursorPosition = session.getCurrentCursorPosition();
        mContext.stopService(mPlayerService);
        String path;
        String title;
        int nextPosition;
        int maxSize = mCursor.getCount();

            // With 5 rows, position 0 wraps to 4; any other position moves back by one.
            if(currentCursorPosition <= 0){
            // wrap around to the last item
            nextPosition = maxSize - 1;
        }else {
            nextPosition = currentCursorPosition - 1;
        }
        if(mCursor.moveToPosition(nextPosition)){
            path  =  mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.PATH.getDbColumn()));
            title =  mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.TITLE.getDbColumn()));
        }else {
            // Reached when the target is out of range. For example, a stored position of 10 with 5
            // rows gives 9, which fails, so playback falls back to row 0.
            mCursor.moveToFirst();
            path  =  mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.PATH.getDbColumn()));
            title =  mCursor.getString(mCursor.getColumnIndex(DatabaseEnum.TITLE.getDbColumn()));
            nextPosition = mCursor.getPosition();
        }

        mPlayerService.setAction("com.dalronia.action.PLAY");
        mPlayerService.putExtra("title", title);
        mPlayerService.putExtra("path",path);
        mContext.startService(mPlayerService);
        // Unlike nextSong, this method saves the position after the service is started.
        session.setCurrentCursorPosition(nextPosition);

    }
}
