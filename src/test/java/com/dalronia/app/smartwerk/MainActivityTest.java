package com.dalronia.app.smartwerk;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.ContentStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer stub;

    @Before
    public void setUp() throws Exception {
        AppDriver.resetStatics();
        Files.write(new File(folder.getRoot(), "First Song.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder.getRoot(), "second.mp3").toPath(), new byte[]{4, 5});
        stub = ContentStub.start(folder.getRoot(), AppDriver.contentPort());
    }

    @After
    public void tearDown() {
        stub.stop(0);
    }

    @Test
    public void listsTheServersSongsAfterARefresh() throws Exception {
        AppDriver.startMain(2);
        AppDriver.swipe(AppDriver.page(0));
        assertEquals(Arrays.asList("First Song", "second"), AppDriver.titles(AppDriver.page(0)));
    }
}
