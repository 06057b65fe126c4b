/*
 * Screen listing all stored songs, loaded in the background and refreshed by swipe.
 * loadingFragment starts BaseFragment's GetCursor task, which queries off the main thread and
 * stores the cursor in this fragment's inherited songsCursor. The task then calls finishLoading,
 * which shows the list or a no-data text and attaches a MediaRecycleViewAdapter. The static
 * isLoading flag is set when a load starts and cleared when it ends or fails, so onResume does not
 * start a second load while one runs. Between onStart and onStop, status broadcasts update a seek
 * bar with the playback duration and position.
 */
package com.dalronia.app.smartwerk.Ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.dalronia.app.smartwerk.DividerItemDecoration;
import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.Ui.activity.ApplicationAnalytics;
import com.dalronia.app.smartwerk.Ui.adapter.MediaRecycleViewAdapter;
import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;

public class MediaListFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private String TAG = "MediaListFragment";
    private ContentDatabaseHandler db;
    BroadcastReceiver playReceiver;
    MaterialDialog dialog;
    /**
     * Static, so all instances share it; it stays true from loadingFragment until finishLoading
     * ends the load.
     */
    private static boolean isLoading = false;
    private SessionPreferences session;
    /**
     * The adapter currently attached, replaced on each load.
     */
    private MediaRecycleViewAdapter adapter;

    ImageView playSong, previousSong, nextSong;
    private SeekBar seekBar;
    private TextView current;
    private SwipeRefreshLayout swipeToRefresh;
    private TextView noData;
    private static MediaListFragment mediaInstance;

    public MediaListFragment newInstance() {
        // Calling this on any instance returns the same fragment cached in the static field.
        if (mediaInstance == null) {
            mediaInstance = new MediaListFragment();
        }
        return mediaInstance;
    }

    public MediaListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationAnalytics application = (ApplicationAnalytics) getActivity().getApplication();
        // The tracker is set here because onResume, the catch blocks and the adapter all use
        // mTracker.
        mTracker = application.getDefaultTracker();
        db = ContentDatabaseHandler.getDbHelperInstance(getActivity());
        session = SessionPreferences.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered through the application-context manager, the same one onStop unregisters
        // from, so the page hears the status again each time it comes back.
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalronia.STATUS");
        bManager.registerReceiver(bReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        bManager.unregisterReceiver(bReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_media_list, container, false);
    }

    /*
     * Setting Recycler view layout manager below fragment has been created
     * and initialized..
     * */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
        } catch (Exception e) {
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getContext(), null)
                                    .getDescription(TAG + ": " + Thread.currentThread().getName(),
                                            e))
                    .setFatal(false)
                    .build());
        }

        swipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeToRefresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorAccent);

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });

        noData = (TextView) view.findViewById(R.id.noBackup);

        // These are the bottom-bar views that updateBottomBar drives from status broadcasts.
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        current = (TextView) view.findViewById(R.id.currentTime);
    }

    @Override
    public void onClick(View v) {
    }

    /*
     * Method call on when user have swiped the current list. Just to get all the currently
     * saved songs from DB.
     * */
    public void refreshView() {
        loadingFragment();
        // The spinner is cleared right away, but the load finishes later on the background task,
        // so the list may update after the spinner is gone.
        swipeToRefresh.setRefreshing(false);
    }

    /*
     * When the fragment comes back to the foreground, reload the list
     * unless a load is already running.
     * */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(MediaListFragment.this.getTag(), "Setting screen name: Media List");
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (!isLoading)
            loadingFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * Loading the media list fragment in the background..
     * */
    @Override
    public void loadingFragment() {
        isLoading = true;
        try {
            // The task is created on this fragment, so it writes this fragment's songsCursor and
            // calls this fragment's finishLoading. execute returns at once, and isLoading stays
            // true until finishLoading runs.
            new GetCursor(MediaListFragment.this, getActivity()).execute();
        } catch (Exception e) {
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getContext(), null)
                                    .getDescription(TAG + ": " + Thread.currentThread().getName(),
                                            e))
                    .setFatal(false)
                    .build());
            // Only a failure to start the task clears the flag here.
            isLoading = false;
        }
    }

    @Override
    public void finishLoading() {
        // A cursor with no rows makes moveToFirst false, so the no-data text stays and the else
        // branch clears isLoading. With rows, setListAdapter clears it instead.
        recyclerView.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
        if (songsCursor != null && songsCursor.moveToFirst()) {
            recyclerView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            recyclerView.setHasFixedSize(true);
            setListAdapter(songsCursor);
        }else {
            isLoading = false;
        }
    }

    /*
     * Recyclear view adapter.
     * */
    private void setListAdapter(Cursor cursor) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter receives the same tracker this fragment uses.
        adapter = new MediaRecycleViewAdapter(getActivity(), cursor, getFragmentManager(), mTracker);

        if (adapter != null)
            recyclerView.scrollToPosition(session.getCurrentCursorPosition());
        recyclerView.setAdapter(adapter);
        isLoading = false;
    }

    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the seek bar can be changed
            // here directly.
            updateBottomBar(intent);
        }
    };

    private void updateBottomBar(Intent intent) {
        // The service's status carries "duration" and "seekTo" in milliseconds.
        int duration = intent.getIntExtra("duration", 0);
        // The maximum is the raw duration, so progress values must use the same unit as "duration".
        seekBar.setMax(duration);
        // For example, a status with duration 200000 and seekTo 50000 sets max 200000 and progress
        // 50000, a quarter of the bar. Missing extras fall back to 0.
        seekBar.setProgress(intent.getIntExtra("seekTo", 0));
    }

    /**
     * Builds the adapter in doInBackground and attaches it in onPostExecute on the main thread;
     * params[0] is the cursor to show.
     */
    private class LoadAdapter extends AsyncTask<Cursor, Void, Void> {

        MediaRecycleViewAdapter adapter;
        private ProgressDialog progress = null;


        @Override
        protected Void doInBackground(Cursor... params) {
            adapter = new MediaRecycleViewAdapter(getActivity(), params[0], getFragmentManager(), mTracker);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The scroll to the saved session position is requested before the adapter is
            // attached, as in setListAdapter.
            if (adapter != null)
                recyclerView.scrollToPosition(session.getCurrentCursorPosition());
            recyclerView.setAdapter(adapter);

            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);
        }
    }
}
