package com.dalronia.app.smartwerk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.dalronia.app.smartwerk.Ui.activity.MainActivity;
import com.dalronia.app.smartwerk.Ui.fragment.FavouriteFragment;
import com.dalronia.app.smartwerk.Ui.fragment.MediaListFragment;
import com.dalronia.app.smartwerk.Utility.SessionPreferences;
import com.dalronia.app.smartwerk.entity.MediaPlayerUtility;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;
import com.dalronia.app.smartwerk.services.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a person would under Robolectric, and clears the app's static singletons,
 * which outlive one test in Robolectric's shared class loader.
 */
public class AppDriver {

    private static ActivityController<MainActivity> main;

    /**
     * Clears the singletons and runs each AsyncTask's background work at once on the calling
     * thread; its onPostExecute still waits for the main looper.
     */
    public static void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SessionPreferences.class, "sessionInstance", null);
        ReflectionHelpers.setStaticField(ContentDatabaseHandler.class, "dbHelperInstance", null);
        ReflectionHelpers.setStaticField(MediaPlayerUtility.class, "mMediaInstante", null);
        ReflectionHelpers.setStaticField(MediaListFragment.class, "isLoading", false);
        ReflectionHelpers.setStaticField(FavouriteFragment.class, "isLoading", false);
    }

    /** Stores a song as the content fetch does, and marks it favourite when asked. */
    public static int seed(String title, long ts, boolean favourite) {
        ContentDatabaseHandler db = ContentDatabaseHandler.getDbHelperInstance(RuntimeEnvironment.getApplication());
        String path = songPath(title);
        int id = (int) db.insertNewContentItem(title, "", path, "", (int) ts, "shelat");
        if (favourite) {
            db.favouriteItem(id, title, "", path, "", (int) ts, 1, "shelat");
        }
        return id;
    }

    /** The port of the content address that MainActivity asks. */
    public static int contentPort() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.content_url)).getPort();
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Starts MainActivity and lets its content fetch and list loads finish. */
    public static MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    /** Leaves the latest MainActivity and comes back to it, as Home and the recent apps do. */
    public static void leaveAndReturn() {
        main.pause().stop().restart().start().resume();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list whose swipe layout lies inside root, as the user's swipe does. */
    public static void swipe(View root) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** The list inside root, laid out after its pending load. */
    public static RecyclerView list(View root) {
        idle();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The titles the list inside root shows. */
    public static List<String> titles(View root) {
        RecyclerView list = list(root);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.songTitle)).getText().toString());
        }
        return titles;
    }

    /** The next start of the given service, passing over other started services (ads bind some). */
    public static Intent nextStart(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(service.getName())));
        return intent;
    }

    /** Lets Robolectric's MediaPlayer, which stands in for the device's, play the seeded song. */
    public static void media(String title, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songPath(title)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The address seed stores for a song, which media lets the player play. */
    private static String songPath(String title) {
        return "http://localhost/" + title + ".mp3";
    }

    /**
     * Hands the next start of MediaPlayerService to the service (a new one when null), as the
     * device does, and lets the given time pass.
     */
    public static ServiceController<MediaPlayerService> serve(ServiceController<MediaPlayerService> service, long millis) {
        Intent intent = nextStart(MediaPlayerService.class);
        if (service == null) {
            service = Robolectric.buildService(MediaPlayerService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return service;
    }

    /** Opens the row's options sheet and returns it. */
    public static BottomSheet openSheet(int position) {
        AppDriver.list(page(0)).getChildAt(position).findViewById(R.id.optionLayout).performClick();
        AppDriver.idle();
        return (BottomSheet) ShadowDialog.getLatestDialog();
    }

    /** Chooses the sheet's item with the given id, as a tap on it does. */
    public static void choose(BottomSheet sheet, int itemId) {
        GridView grid = findGrid(sheet.getWindow().getDecorView());
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MenuItem && ((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                grid.performItemClick(grid, i, adapter.getItemId(i));
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no such item");
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView grid = findGrid(group.getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** The root view of the latest MainActivity's song list page (0) or favourites page (1). */
    public static View page(int position) {
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaListFragment == (position == 0)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }
}
