/*
 * Shows the favourites cursor as rows of titles and starts playback when a row is tapped. A tap
 * records in the session that play comes from the favourites list and at which position, hands the
 * cursor to the shared player utility, then opens the player screen with ClickToPlay set. Each
 * bind reads the row the base class has just moved the cursor to.
 */
package com.dalronia.app.smartwerk.Ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.Ui.fragment.PlayerFragment;
import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.entity.DalroNiaUtilty;
import com.dalronia.app.smartwerk.entity.DatabaseEnum;
import com.dalronia.app.smartwerk.entity.MediaPlayerUtility;

/**
 * Binds one favourite per cursor row. A tap plays that row from the favourites list.
 */
public class FavouriteAdapter extends CursorRecyclerViewAdapter<FavouriteAdapter.ViewHolder> {

    private Context mContext;
    private SessionPreferences session;
    private MediaPlayerUtility mPlayerUtility;

    public FavouriteAdapter(Context context, Cursor cursor, FragmentManager fm) {
        super(context, cursor);
        mContext = context;
        session = SessionPreferences.getInstance(mContext);
        mPlayerUtility = MediaPlayerUtility.getInstante(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only the title column is read; it fills the row layout's songTitle view.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
        viewHolder.title.setText(cursor.getString(cursor.getColumnIndex(DatabaseEnum.TITLE.getDbColumn())));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.songTitle);
            // Only the songItem view inside the row triggers onClick.
            itemView.findViewById(R.id.songItem).setOnClickListener(this);
            // The shared row layout's options button has no part in this list.
            itemView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Without a network connection the alert shows and nothing is stored or played, so the
            // session keeps its previous list and position.
            if (!DalroNiaUtilty.isNetworkConnected(mContext)) {
                DalroNiaUtilty.showAlertDialog(mContext);
                return;
            }
            // The player reads the stored position against the list named by LIST_KEY.
            session.setStringPreferences("LIST_KEY", "FAV_LIST");
            // The row's place in the cursor: a tap on the second favourite stores 1, as the
            // favourites test checks.
            session.setCurrentCursorPosition(getAdapterPosition());
            mPlayerUtility.playSong(getCursor());
            session.setMediaServiceRunningFlag(false);

            Intent intent = new Intent(mContext, PlayerFragment.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing player screen back, closing the
            // activities above it, rather than stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ClickToPlay", true);
            mContext.startActivity(intent);
        }
    }
}
