/*
 * Shows the song list and the favourites as two swipeable pages, then starts a content fetch for
 * items newer than the ones already stored. The fetch address is the content_url resource with the
 * database's latest timestamp appended, and GetContentService runs it through execute, so each
 * creation of the activity asks the server again.
 */
package com.dalronia.app.smartwerk.Ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.Ui.fragment.FavouriteFragment;
import com.dalronia.app.smartwerk.Ui.fragment.MediaListFragment;
import com.dalronia.app.smartwerk.entity.DalroNiaUtilty;
import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;
import com.dalronia.app.smartwerk.services.GetContentService;

/**
 * Launcher screen: the song list and the favourites as two pages. It also asks the server for the
 * items newer than the latest one stored.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new MediaListFragment() : new FavouriteFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? DalroNiaUtilty.MEDIA_FRAG_TITLE : DalroNiaUtilty.FAVOURITE_FRAG_TITLE;
            }
        });

        // The handler gives one above the newest stored timestamp, or 1 on an empty table, as the
        // database test checks: with 5, 9 and 7 stored the fetch asks from 10.
        int latestTimeStamp = ContentDatabaseHandler.getDbHelperInstance(this).getLatestTimeStamp();
        new GetContentService(this).execute(getString(R.string.content_url) + latestTimeStamp);
    }
}
