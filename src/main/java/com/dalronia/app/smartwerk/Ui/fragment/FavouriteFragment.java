/*
 * Screen listing the songs saved as favourites. On each resume it queries the database
 * synchronously on the main thread. It shows the list when the cursor has rows and a no-data text
 * otherwise, scrolling to the cursor position kept in session preferences. A swipe-to-refresh
 * gesture reruns the same load. It registers an empty receiver for the status broadcast in
 * onCreate, unregisters it in onStop, and sends screen views and caught exceptions to the
 * analytics tracker set up in onCreate.
 */
package com.dalronia.app.smartwerk.Ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.dalronia.app.smartwerk.DividerItemDecoration;
import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.Ui.activity.ApplicationAnalytics;
import com.dalronia.app.smartwerk.Ui.adapter.FavouriteAdapter;
import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.entity.DalroNiaUtilty;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;
import com.dalronia.app.smartwerk.services.MediaPlayerService;

public class FavouriteFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Hides BaseFragment's public songsCursor; loadingFragment writes this field, not the
     * inherited one.
     */
    private Cursor songsCursor;
    private RecyclerView recyclerView;
    private String TAG = "Favourite Fragment";
    private ContentDatabaseHandler db;
    private LocalBroadcastManager bManager;
    private SessionPreferences session;
    /**
     * Static, so the flag is shared by every instance of this class; onResume skips a load while
     * it is true.
     */
    private static boolean isLoading = false;
    private SwipeRefreshLayout swipeToRefresh;
    private TextView noData;
    private static FavouriteFragment favouriteInstance;

    public FavouriteFragment() {
    }

    /*
     * Using singleton design pattern to cache instance of
     * latest instance.
     * */
    public FavouriteFragment newInstance() {
        // Calling this on any instance returns the same fragment cached in the static field.
        if (favouriteInstance == null) {
            favouriteInstance = new FavouriteFragment();
        }
        return favouriteInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationAnalytics application = (ApplicationAnalytics) getActivity().getApplication();
        // The tracker is set here because onResume and every catch block below call mTracker.
        mTracker = application.getDefaultTracker();
        // super.onCreate has just set latestFragment to this fragment, so it must run first.
        db = ContentDatabaseHandler.getDbHelperInstance(latestFragment.getActivity());
        session = SessionPreferences.getInstance(getActivity().getApplicationContext());

        /*broadcast receiver for the service status action.*/
        bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalronia.STATUS");
        // LocalBroadcastManager.getInstance returns one shared manager whatever context is passed,
        // so onStop can unregister through the application context.
        bManager.registerReceiver(bReceiver, intentFilter);
    }

    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        // Receives the status action but does nothing with it.
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        bManager.unregisterReceiver(bReceiver);
    }

    /*
     * Inflating custom layout from the fragment_favourite XML layout.
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_favourite, container, false);
    }

    /*
     * Setting Recycler view layout manager below fragment has been created
     * and initiallized..
     * */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A failure here is reported as a non-fatal exception, and the swipe and no-data setup
        // below still runs.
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
        swipeToRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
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

        // The text shown in place of the list when there are no favourites.
        noData = (TextView)view.findViewById(R.id.noBackup);
    }

    @Override
    public void onClick(View v) {
        // When offline, shows the alert and returns before the service is touched.
        if (!DalroNiaUtilty.isNetworkConnected(getActivity())) {
            DalroNiaUtilty.showAlertDialog(getActivity());
            return;
        }

        Intent playService = new Intent(getActivity(), MediaPlayerService.class);
        int index = session.getCurrentCursorPosition();
        // Any running playback service is stopped before the click is handled.
        getActivity().stopService(playService);
        playService.setAction("com.dalronia.action.PLAY");
        switch (v.getId()) {
            default:
                session.setCurrentCursorPosition(index);

                break;
        }
    }

    /*
     * Method call on when user have swiped the current list. Just to get all the currently
     * saved favourite song from DB.
     * */
    public void refreshView() {

        loadingFragment();
        // The load is synchronous, so the spinner can be cleared as soon as it returns.
        swipeToRefresh.setRefreshing(false);

    }

    /*
     * When the fragment comes back to the foreground, reload the list
     * unless a load is already running.
     * */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("Shelat", "Setting screen name: FavouriteFragment");
        mTracker.setScreenName("FavouriteFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (!isLoading)
            loadingFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * Loading the favourite fragment..
     * */
    @Override
    public void loadingFragment() {
        isLoading = true;
        try {
            songsCursor = db.getAllFavourites();
            // The list starts hidden behind the no-data text. It is shown again only when
            // moveToFirst finds a first row, so a null or empty cursor leaves the text visible.
            recyclerView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);

            if (songsCursor != null && songsCursor.moveToFirst()) {
                recyclerView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                recyclerView.setHasFixedSize(true);
                setListAdapter(songsCursor);
            }
            // Cleared on success here and in the catch block on failure, so a later resume can
            // load again.
            isLoading = false;
        } catch (Exception e) {
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getContext(), null)
                                    .getDescription(TAG + ": " + Thread.currentThread().getName(),
                                            e))
                    .setFatal(false)
                    .build());
            isLoading = false;
        }
    }

    /*
     * Recyclear view adapter.
     * */
    private void setListAdapter(Cursor cursor) {
        FavouriteAdapter adapter = new FavouriteAdapter(getActivity(), cursor, getFragmentManager());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Replaces the manager set in onViewCreated with a new one, which is vertical by default.
        recyclerView.setLayoutManager(mLayoutManager);

        if (adapter != null)
            recyclerView.scrollToPosition(session.getCurrentCursorPosition());
        recyclerView.setAdapter(adapter);
        isLoading = false;
    }
}
