/*
 * Shows rows from a media cursor as cards and lets each card start playback or open an options
 * sheet. onBindViewHolder reads the title, path, favourite flag and last-time columns, then sets
 * the playing, favourite and new markers. Each ViewHolder handles its own taps. A row tap restarts
 * MediaPlayerService when needed and opens PlayerFragment. The options icon opens a BottomSheet
 * whose choices (download, share, favourite, unfavourite) come back through
 * onClick(DialogInterface, int). All holders share the static cursor and context, and
 * SessionPreferences keeps the playing position and list key between them.
 */
package com.dalronia.app.smartwerk.Ui.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.Ui.fragment.PlayerFragment;
import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.entity.AppManager;
import com.dalronia.app.smartwerk.entity.DatabaseEnum;
import com.dalronia.app.smartwerk.entity.MediaPlayerUtility;
import com.dalronia.app.smartwerk.entity.DalroNiaUtilty;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;
import com.dalronia.app.smartwerk.services.DownloadService;
import com.dalronia.app.smartwerk.services.MediaPlayerService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaRecycleViewAdapter extends CursorRecyclerViewAdapter<MediaRecycleViewAdapter.ViewHolder> {

    /**
     * Static, so every adapter instance and holder reads the most recently assigned cursor; the
     * click handlers move it to their own row before reading from it.
     */
    private static Cursor mCursor;
    /**
     * Static context, also read by each ViewHolder's service Intent when that holder is
     * constructed.
     */
    private static Context mContext;
    private static final String TAG = "MediaRecycleAdapter";
    private static MaterialDialog mDialog;
    private LocalBroadcastManager broadcaster;
    private Tracker mTracker;
    private SessionPreferences session;
    private ContentDatabaseHandler db;
    private MediaPlayerUtility mPlayerUtility;
    private  FragmentManager fragmentManager;

    /**
     * Keeps the cursor, fragment manager and tracker, and looks up the session, database and
     * player helpers once so binding and clicks can reuse them.
     */
    public MediaRecycleViewAdapter(Context context, Cursor cursor, FragmentManager fm, Tracker tracker) {
        super(context, cursor);
        mTracker = tracker ;
        mContext = context;
        mCursor = cursor;
        session = SessionPreferences.getInstance(mContext);
        db = ContentDatabaseHandler.getDbHelperInstance(mContext);
        mPlayerUtility = MediaPlayerUtility.getInstante(mContext);
        fragmentManager = fm ;
    }

    @Override
    public MediaRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MediaRecycleViewAdapter.ViewHolder viewHolder, Cursor cursor) {

        // Column indexes are looked up by name on every bind, so the cursor must contain all five
        // columns or getColumnIndex yields -1 and the read fails.
        int rowID = cursor.getInt(cursor.getColumnIndex(DatabaseEnum.KEY_ROWID.getDbColumn()));
        String title = cursor.getString(cursor.getColumnIndex(DatabaseEnum.TITLE.getDbColumn()));
        String path = cursor.getString(cursor.getColumnIndex(DatabaseEnum.PATH.getDbColumn()));
        String lastTime = cursor.getString(cursor.getColumnIndex(DatabaseEnum.LAST_TIME.getDbColumn()));
        viewHolder.isFavouriteSong = cursor.getInt(cursor.getColumnIndex(DatabaseEnum.FAVOURITE.getDbColumn())) == 1;

        viewHolder.title.setText(title);
        viewHolder.songTitle = title;
        viewHolder.songPath = path;

        // The play/pause marker shows only on the row whose position matches the one saved in the
        // session when a row was last tapped.
        if (session.getCurrentCursorPosition() == viewHolder.getAdapterPosition())
            viewHolder.playPauseImageView.setVisibility(View.VISIBLE);
        else
            viewHolder.playPauseImageView.setVisibility(View.GONE);

        if (viewHolder.isFavouriteSong) viewHolder.isFav.setVisibility(View.VISIBLE);
        else viewHolder.isFav.setVisibility(View.GONE);

        Date curDate = new Date();
        // Both dates are formatted to day precision in the default time zone, so comparing the
        // strings tests for the same calendar day rather than the same instant.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        String curDateToStr = df.format(curDate);

        // The stored time is in seconds; items dated today are marked as new
        Date imgDate = new Date();
        // For example, a stored "90" becomes 90000 ms; a null or non-numeric value makes parseLong
        // throw NumberFormatException.
        long timestamp = Long.parseLong(lastTime) * 1000;
        imgDate.setTime(timestamp);
        String imgDateToStr = df.format(imgDate);

        if (curDateToStr.equals(imgDateToStr)) {
            viewHolder.newImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newImg.setVisibility(View.GONE);
        }

        // The row id is kept on the holder but the click handlers read the row id from the shared
        // cursor instead.
        viewHolder.songIndex = rowID;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Only replaces the shared static reference and returns the new cursor; the click handlers
        // and getItemCount then read from it.
        this.mCursor = cursor;
        return this.mCursor;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        this.mCursor = cursor;
    }

    @Override
    public Cursor getCursor() {
        return this.mCursor;
    }

    @Override
    public int getItemCount() {

        // Requires a non-null cursor; the item count is exactly its row count.
        return this.mCursor.getCount() ;

    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    /**
     * Listens for both view clicks and BottomSheet item or cancel events, so each card owns its
     * sheet and the flip animation on its option icon.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, DialogInterface.OnClickListener,
            DialogInterface.OnCancelListener {

        public TextView title;
        public ImageView isFav;
        public CardView itemCardView;
        public BottomSheet bottomSheet;
        public int songIndex;
        public ImageView song_img;
        public String songPath;
        public String songTitle;
        public MaterialDialog dialog;
        private LinearLayout optionLayout;
        public ImageView newImg;
        private LinearLayout songItem;
        public ImageView optionIcon;
        public AnimatorSet set;
        public ImageView playPauseImageView;

        /**
         * One Intent per holder, reused across taps; its extras are overwritten with this row's
         * title and path before each start.
         */
        private Intent playService = new Intent(mContext, MediaPlayerService.class);

        boolean isFavouriteSong;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.songTitle);
            itemCardView = (CardView) itemView.findViewById(R.id.card_view);
            song_img = (ImageView) itemView.findViewById(R.id.songImg);
            newImg = (ImageView) itemView.findViewById(R.id.newImg);
            songItem = (LinearLayout) itemView.findViewById(R.id.songItem);
            // Both the row body and the options area route to the same onClick, which tells them
            // apart by view id.
            songItem.setOnClickListener(this);
            isFav = (ImageView) itemView.findViewById(R.id.isFavourite);
            optionIcon = (ImageView) itemView.findViewById(R.id.option_icon);

            optionLayout = (LinearLayout) itemView.findViewById(R.id.optionLayout);
            optionLayout.setOnClickListener(ViewHolder.this);
            // The flip animator is loaded once per holder and bound to the option icon; it is
            // replayed on open, on item choice and on cancel.
            set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.flip);
            set.setTarget(optionIcon);

            playPauseImageView = (ImageView) itemView.findViewById(R.id.playPause_icon);

            isFavouriteSong = false;

        }


        @Override
        public void onClick(View v) {
            // With no network, nothing is played or opened; an alert is shown instead.
            if(!DalroNiaUtilty.isNetworkConnected(mContext)){
                DalroNiaUtilty.showAlertDialog(mContext);
            }else {
                switch (v.getId()) {
                    case R.id.songItem:

                        Intent intent = new Intent(mContext, PlayerFragment.class);

                        // The service restarts only when it is not flagged as running, a
                        // different row is tapped or a favourite plays. Tapping the current row of
                        // this list just reopens the player screen.
                        if (!session.getMediaServiceRunningFlag() || session.getCurrentCursorPosition() != getAdapterPosition()
                                || !session.getStringPreferences("LIST_KEY").equals("SONG_LIST")) {
                            // Stopping before starting ensures the service receives the PLAY
                            // action with the new title and path as a fresh start.
                            mContext.stopService(playService);
                            playService.setAction("com.dalronia.action.PLAY");
                            playService.putExtra("title", songTitle);
                            playService.putExtra("path", songPath);

                            System.out.println("pathhh : "+songPath);
                            mContext.startService(playService);
                            // Saving this position is what later makes onBindViewHolder show the
                            // playing marker on this row.
                            session.setCurrentCursorPosition(getAdapterPosition());
                            session.setMediaServiceRunningFlag(false);
                            // Tells the player screen that this tap began playback; when the
                            // current row is re-tapped the extra is left out.
                            intent.putExtra("ClickToPlay", true);
                        }

                        // Set after the check above, so the next tap on the same row in this list
                        // skips the restart.
                        session.setStringPreferences("LIST_KEY", "SONG_LIST");
                        // CLEAR_TOP brings an existing player screen forward instead of stacking
                        // another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("title", songTitle);
                        intent.putExtra("isFavouriteSong", isFavouriteSong);

                        mContext.startActivity(intent);
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Play").setAction("Play from list").build());
                        playPauseImageView.setVisibility(View.VISIBLE);
                        break;

                    case R.id.optionLayout:

                        set.start();
                        optionIcon.setImageResource(R.drawable.icon_collapse);
                        boolean isFav = false;
                        // The favourite state is read again from the database rather than the
                        // bound flag, so the sheet matches the stored value; if the position
                        // cannot be reached, the non-favourite menu is used.
                        if (mCursor.moveToPosition(getAdapterPosition())) {
                            int rowId = mCursor.getInt(mCursor.getColumnIndex(DatabaseEnum.KEY_ROWID.getDbColumn()));
                            isFav = db.isFavourite(rowId);

                        }
                        if (isFav) {
                            this.bottomSheet = new BottomSheet.Builder(mContext, R.style.BottomSheet_StyleDialog)
                                    .grid()
                                    .sheet(R.menu.bottom_sheet_menu2)
                                    .listener(ViewHolder.this).show();
                        } else
                            this.bottomSheet = new BottomSheet.Builder(mContext, R.style.BottomSheet_StyleDialog)
                                    .grid()
                                    .sheet(R.menu.bottom_sheet_menu)
                                    .listener(ViewHolder.this).show();

                        // Cancelling the sheet reaches onCancel, which flips the icon back to its
                        // default image.
                        this.bottomSheet.setCanceledOnTouchOutside(true);
                        this.bottomSheet.setOnCancelListener(this);
                        break;
                }

                // Closes this holder's dialog if one is open once a click has been handled.
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if(!DalroNiaUtilty.isNetworkConnected(mContext)){
                DalroNiaUtilty.showAlertDialog(mContext);
            }else {


                // Re-positions the shared cursor to this row because the favourite helpers take
                // the cursor itself; if the move fails, no action runs but the icon is still reset
                // below.
                if (mCursor.moveToPosition(getAdapterPosition())) {

                    switch (which) {
                        case R.id.download_menu:
                            // The existence check uses the save directory plus the title and
                            // ".mp3", for example a title "Intro" gives ".../Intro.mp3".
                            String songPathDir = DalroNiaUtilty.sTellMeWhereToSave(mContext) + "/" + songTitle + ".mp3";
                            File file = new File(songPathDir);
                            if(!file.exists()){
                                AppManager appManager =  new AppManager(mContext,songPath,songTitle,"",fragmentManager);
                                appManager.execute();
                            }else {
                                // When the file already exists, the user confirms first; pressing
                                // Okay runs the same AppManager task as the missing-file branch.
                                new AlertDialogWrapper.Builder(mContext)
                                        .setMessage(songTitle + ", " + mContext.getResources().getString(R.string.fileAlreadyExist))
                                        .setIcon(R.drawable.ic_file_download_white_24dp)
                                        .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppManager appManager =  new AppManager(mContext,songPath,songTitle,"",fragmentManager);
                                                appManager.execute();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                 dialog.dismiss();
                                            }
                                        }).show();
                            }
                            mTracker.send(new HitBuilders.EventBuilder().setCategory("DownLoad").setAction("BottomSheet Download").build());
                            break;

                        case R.id.share_menu:
                            DalroNiaUtilty.shareAudio(mContext, songPath, songTitle);
                            mTracker.send(new HitBuilders.EventBuilder().setCategory("Share").setAction("BottomSheet Share").build());
                            break;

                        case R.id.favourite_menu:
                            mPlayerUtility.setFavourite(mCursor);
                            // Updates the marker and the holder flag right away so the row
                            // reflects the change before any rebind.
                            isFav.setVisibility(View.VISIBLE);
                            isFavouriteSong = true;
                            mTracker.send(new HitBuilders.EventBuilder().setCategory("Favourite").setAction("Add To Favourite").build());
                            break;

                        case R.id.unFavourite_menu:
                            mPlayerUtility.setUnFavourite(mCursor);
                            isFav.setVisibility(View.GONE);
                            isFavouriteSong = false;
                            mTracker.send(new HitBuilders.EventBuilder().setCategory("UnFavourite").setAction("Unfavourite").build());
                            break;
                    }
                }
                // Runs after any choice, and also when the cursor move fails, to return the
                // flipped icon to its default state.
                set.start();
                optionIcon.setImageResource(R.drawable.icon_expand_defult);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Same reset as after a menu choice, so the icon never stays on the collapse image
            // after the sheet closes.
            set.start();
            optionIcon.setImageResource(R.drawable.icon_expand_defult);
        }

    }

    /**
     * Starts DownloadService for a path and title, waits briefly off the main thread, then opens
     * the player screen.
     */
    private class PlaySong extends AsyncTask<Void, Void, Void> {
        MaterialDialog mmDialog;
        private Context mContext;
        private String path;
        private String title;

        /**
         * Only the context, path and title are stored; the index and Intent arguments are not
         * kept.
         */
        public PlaySong(Context context, String path, String title, int index, Intent playServ) {
            this.mContext = context;
            this.path = path;
            this.title = title;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Intent downloadIntent = new Intent(mContext, DownloadService.class);
            downloadIntent.putExtra("URL", path);
            downloadIntent.putExtra("FILE_NAME", title);
            // The service receives the URL, the file name and the save directory ending in a
            // slash.
            downloadIntent.putExtra("WHERE_TO_SAVE", DalroNiaUtilty.sTellMeWhereToSave(mContext) + "/");
            mContext.startService(downloadIntent);
            try {
                // The fixed 2000 ms pause is taken on the background thread, so the player screen
                // opens about two seconds after the service is started; an interruption is logged
                // and the task still completes.
                Thread.sleep(2000);
            } catch (Exception ie) {
                Log.i(TAG, ie.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so starting the activity here is allowed.
            Intent i = new Intent(mContext, PlayerFragment.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("title", title);
            mContext.startActivity(i);
        }

        public void startDialog() {
            // Shows a non-cancelable indeterminate progress dialog with the downloading text.
            mmDialog = new MaterialDialog.Builder(mContext).content(mContext.getResources().getString(R.string.downloading)).progress(true, 100).autoDismiss(true).cancelable(false).progressIndeterminateStyle(true).show();

        }
    }
}
