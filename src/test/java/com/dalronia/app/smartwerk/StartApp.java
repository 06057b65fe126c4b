package com.dalronia.app.smartwerk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: MainActivity against a running content stub, the song list pulled
 * to refresh, and the titles it then shows printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.setUp();
        AppDriver.startMain();
        AppDriver.swipe(AppDriver.page(0));
        for (String title : AppDriver.titles(AppDriver.page(0))) {
            System.out.println("SONG: " + title);
        }
    }
}
