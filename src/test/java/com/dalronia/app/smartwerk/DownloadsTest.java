/*
 * Checks the download flow end to end: the options sheet or the player screen starts
 * DownloadService with a file name, URL and folder, and the service writes the song to external
 * storage. A stub HTTP server on the content port serves a three-byte song, and external storage
 * points at a temporary folder marked mounted. Further tests cover a file that already exists, a
 * transfer cut off midway, unmounted storage and the download dialog's banner.
 */
package com.dalronia.app.smartwerk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalronia.app.smartwerk.Ui.activity.MainActivity;
import com.dalronia.app.smartwerk.Ui.fragment.DownloadDialogFragment;
import com.dalronia.app.smartwerk.Ui.fragment.PlayerFragment;
import com.dalronia.app.smartwerk.services.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import stubs.ContentStub;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Three bytes are enough to tell a complete write from a partial one or from an existing file.
     */
    private static final byte[] SONG = {1, 2, 3};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer stub;
    private Application app;
    private File saved;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUp();
        app = RuntimeEnvironment.getApplication();
        File music = folder.newFolder("music");
        Files.write(new File(music, "song.mp3").toPath(), SONG);
        // Listens on the port of content_url, so MainActivity's fetch reaches it; the later tests
        // fetch the song from it at /files/song.mp3.
        stub = ContentStub.start(music, AppDriver.contentPort());
        File sd = folder.newFolder("sd");
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Where a finished download of song lands: the download folder resource under the
        // temporary card.
        saved = new File(sd, app.getString(R.string.file_DownloadFolder) + "/song.mp3");
    }

    @After
    public void tearDown() {
        // Stops at once, freeing the port for the next test's stub.
        stub.stop(0);
    }

    private static DownloadService runService(Intent download) {
        // Creates the service with the intent and delivers it as one start command.
        return Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
    }

    @Test
    public void theSheetDownloadsTheServedSongThroughAppManager() throws Exception {
        AppDriver.startMain();
        // No song is seeded here, so row 0 is the song that MainActivity's content fetch got from
        // the stub.
        AppDriver.choose(AppDriver.openSheet(0), R.id.download_menu);

        com.rey.material.app.Dialog dialog = (com.rey.material.app.Dialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.downloadingDialogProgress));
        assertNotNull(dialog.findViewById(R.id.downloadDialogAd));
        // Once the choice returns, the progress dialog holds its progress bar and ad view but is
        // not showing.
        assertFalse(dialog.isShowing());
        Intent download = AppDriver.nextStart(DownloadService.class);
        assertEquals("song", download.getStringExtra("FILE_NAME"));
        // WHERE_TO_SAVE is the folder with a trailing slash, not the file's path.
        assertEquals(saved.getParent() + "/", download.getStringExtra("WHERE_TO_SAVE"));

        runService(download);
        // Polls, idling the main looper between checks, until all three bytes are on disk, and
        // fails after ten seconds.
        AppDriver.waitFor(() -> saved.length() == SONG.length);
        assertArrayEquals(SONG, Files.readAllBytes(saved.toPath()));
    }

    private void answerOkay() {
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The prompt's text contains the fileAlreadyExist string; the positive button goes ahead
        // with the download.
        assertTrue(ask.getContentView().getText().toString().contains(app.getString(R.string.fileAlreadyExist)));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void anExistingFileIsAskedAboutFirstFromTheSheetAndThePlayer() throws Exception {
        MainActivity main = AppDriver.startMain();
        saved.getParentFile().mkdirs();
        // A one-byte file already at the target path makes both routes ask before downloading.
        Files.write(saved.toPath(), new byte[]{9});
        AppDriver.choose(AppDriver.openSheet(0), R.id.download_menu);
        answerOkay();
        assertEquals("song", AppDriver.nextStart(DownloadService.class).getStringExtra("FILE_NAME"));

        PlayerFragment player = Robolectric.buildActivity(PlayerFragment.class).setup().get();
        shadowOf(player).clickMenuItem(R.id.downloadItem_menu);
        answerOkay();
        Intent download = AppDriver.nextStart(DownloadService.class);
        assertEquals("song", download.getStringExtra("FILE_NAME"));
        runService(download).vDownloadFile(download.getStringExtra("URL"), "song", download.getStringExtra("WHERE_TO_SAVE"));
        // Neither the started service nor the direct vDownloadFile call replaces the existing
        // byte.
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aDownloadThatBreaksOffLeavesNoFileSoALaterOneFetchesTheSong() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers 200 with length 0, which
        // HttpServer sends as chunked, writes the three bytes and throws, so the exchange ends
        // before the body is complete.
        HttpServer breaking = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        breaking.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(SONG);
            exchange.getResponseBody().flush();
            throw new IllegalStateException("connection lost");
        });
        breaking.start();
        saved.getParentFile().mkdirs();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.vDownloadFile("http://localhost:" + breaking.getAddress().getPort() + "/song.mp3", "song", saved.getParent() + "/");
        breaking.stop(0);
        // The partial file is removed, so its three bytes cannot pass for a finished download.
        assertFalse(saved.exists());

        // The same service then fetches the whole song from the stub into the same place.
        service.vDownloadFile("http://localhost:" + AppDriver.contentPort() + "/files/song.mp3", "song", saved.getParent() + "/");
        assertArrayEquals(SONG, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void withoutMountedStorageTheToastShowsAndNothingIsWritten() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.vDownloadFile("http://localhost:" + AppDriver.contentPort() + "/files/song.mp3", "song", saved.getParent() + "/");
        // With storage unmounted the service shows the SD card error toast and creates no file.
        assertEquals(app.getString(R.string.fileViewer_SDCardError), ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
    }

    @Test
    public void theDownloadDialogFragmentOpensWithItsBanner() {
        MainActivity main = AppDriver.startMain();
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        fragment.show(main.getSupportFragmentManager(), "download");
        AppDriver.idle();
        // Shown through the fragment manager and idled, the dialog is showing and carries the ad
        // view.
        assertTrue(fragment.getDialog().isShowing());
        assertNotNull(fragment.getDialog().findViewById(R.id.downloadDialogAd));
    }
}
