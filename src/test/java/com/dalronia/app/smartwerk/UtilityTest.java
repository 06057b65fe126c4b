package com.dalronia.app.smartwerk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalronia.app.smartwerk.Ui.activity.MainActivity;
import com.dalronia.app.smartwerk.entity.DalroNiaUtilty;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUp();
        main = AppDriver.startMain();
    }

    private Intent chosen() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void shareAppOffersTheAppsLink() {
        DalroNiaUtilty.shareApp(main);
        Intent chooser = chosen();
        assertEquals(main.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(main.getString(R.string.shareApp)));
    }

    @Test
    public void shareToOffersAWhatsAppAudioTargetOnlyWhenOneIsInstalled() {
        new DalroNiaUtilty().shareTo(main, "/sd/song.mp3", "Listen");
        assertEquals(0, chosen().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/*"), whatsApp);
        new DalroNiaUtilty().shareTo(main, "/sd/song.mp3", "Listen");
        Intent chooser = chosen();
        assertEquals("Listen", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_SUBJECT));
        Parcelable[] targets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, targets.length);
        Intent target = (Intent) targets[0];
        assertEquals("com.whatsapp", target.getComponent().getPackageName());
        assertEquals(Uri.parse("/sd/song.mp3"), target.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theSaveFoldersAreMadeUnderExternalStorage() throws Exception {
        File sd = folder.newFolder("sd");
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        File downloads = new File(sd, main.getString(R.string.file_DownloadFolder));
        File favourites = new File(sd, main.getString(R.string.favouriteFile));
        assertEquals(downloads.getAbsolutePath(), DalroNiaUtilty.sTellMeWhereToSave(main));
        assertEquals(favourites.getAbsolutePath(), DalroNiaUtilty.sTellMeWhereToSaveFavourite(main));
        assertTrue(downloads.isDirectory() && favourites.isDirectory());
    }

    @Test
    public void theNetworkAlertOpensWifiSettingsOrGoesHome() {
        DalroNiaUtilty.showAlertDialog(main);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        DalroNiaUtilty.showAlertDialog(main);
        ((DialogInterface) ShadowDialog.getLatestDialog()).cancel();
        AppDriver.idle();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
