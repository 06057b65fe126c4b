/*
 * Base fragment that the list screens extend. It records the most recently created fragment in a
 * static field and pauses and resumes WebView timers with the fragment's lifecycle. It also offers
 * empty loadingFragment and finishLoading hooks for subclasses to fill. The inner GetCursor task
 * ties these together: it fetches the song cursor off the main thread into the enclosing
 * fragment's songsCursor, then calls finishLoading on the fragment it was given, which reads that
 * field. startDialog stores a progress dialog in mMaterialDialog so vRemoveProgressDialog can
 * close it later.
 */
package com.dalronia.app.smartwerk.Ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;

public class BaseFragment extends Fragment {

    private String TAG = "Base Activity";
    private MaterialDialog mMaterialDialog;
    public Cursor songsCursor;
    /**
     * Static, so it holds whichever fragment of any subclass ran onCreate most recently;
     * FavouriteFragment reads it to get its database context.
     */
    public static BaseFragment latestFragment;
    public Tracker mTracker;

    public BaseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        latestFragment = this;
        songsCursor = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        WebView webView = new WebView(getActivity());
        // resumeTimers and pauseTimers act on every WebView in the process, so a fresh throwaway
        // WebView is enough to reach them.
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        WebView webView = new WebView(getActivity());
        webView.pauseTimers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    /**
     * These hooks are empty here; MediaListFragment overrides both, and GetCursor calls
     * finishLoading when its query ends.
     */
    public void loadingFragment(){};

    public void finishLoading(){}

    protected void vRemoveProgressDialog() {
        // Does nothing when startDialog never ran.
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            mMaterialDialog.hide();
        }

    }



    /**
     * A non-static inner class, so songsCursor, mTracker and mMaterialDialog below belong to the
     * enclosing fragment instance that created the task.
     */
    public class GetCursor extends AsyncTask<Void, Void, Cursor> {

        private BaseFragment mFragment;
        private Context cContext;
        private ContentDatabaseHandler db;

        public GetCursor(BaseFragment fragment, Context contex) {
            mFragment = fragment;
            cContext = contex;
        }

        @Override
        protected void onPreExecute() {
            // The database handle is fetched on the UI thread before the background query runs.
            db = ContentDatabaseHandler.getDbHelperInstance(cContext);
            super.onPreExecute();
        }

        @Override
        protected Cursor doInBackground(Void... params) {

            try {

                // If the query throws, songsCursor keeps whatever value it had before (null right
                // after onCreate), and that value is returned.
                songsCursor = db.getAllSongsDetails();

            } catch (Exception e) {

                mTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(TAG + ": " + Thread.currentThread().getName(),
                                                e))
                        .setFatal(false)
                        .build());
                Log.i("GetSongsCursorEx", String.valueOf(e.getMessage()));
            }

            return songsCursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // The result argument is ignored; the fragment reads songsCursor instead.
            mFragment.finishLoading();
        }

        public void startDialog() {
            // Kept in the outer field so vRemoveProgressDialog can dismiss it; cancelable(false)
            // stops the user from closing it by hand.
            mMaterialDialog = new MaterialDialog.Builder(cContext)
                    .content(cContext.getResources().getString(R.string.downloading))
                    .iconRes(R.drawable.ic_file_download_white_24dp)
                    .progress(true, 100)
                    .autoDismiss(true)
                    .cancelable(false)
                    .progressIndeterminateStyle(true)
                    .show();
        }
    }

}
