/*
 * Static helpers used across the app. They check external storage and network state, find or
 * create the download and favourites folders on external storage, and launch share choosers for
 * the app and for media. One helper shows a network-error dialog that leads either to Wi-Fi
 * settings or to the home screen. Each helper builds its intents from string resources and starts
 * them on the given context, so callers must pass a context that can start activities. shareTo is
 * the only instance method; the rest are static.
 */
package com.dalronia.app.smartwerk.entity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dalronia.app.smartwerk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DalroNiaUtilty {
    public static final String MEDIA_FRAG_TITLE =  "MEDIA LIST";
    public static final String FAVOURITE_FRAG_TITLE =  "FAVOURITE";

    // Check whether external storage is mounted
    public static boolean bHasStorage() {
        // Only MEDIA_MOUNTED counts as available; read-only, removed or shared storage states all
        // return false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;
        else
            return false;
    }

    /**
     * Resolves the favourites folder under the external storage root, named by the favouriteFile
     * string resource, and creates it if it is absent.
     */
    public static String sTellMeWhereToSaveFavourite(Context context){
        File temPath = Environment.getExternalStorageDirectory();
        File internalPath = new File(temPath.getAbsolutePath()+"/"+context.getString(R.string.favouriteFile)+"/");
        if(internalPath.exists() && internalPath.isDirectory()){
            return internalPath.getAbsolutePath();
        }else {
            // mkdir creates only the final directory. Both branches return the same absolute path,
            // and java.io.File drops the trailing slash, so the result has none.
            internalPath.mkdir();
            return internalPath.getAbsolutePath();
        }
    }

    /**
     * Works like sTellMeWhereToSaveFavourite but for the folder named by file_DownloadFolder;
     * AppManager passes this path to DownloadService.
     */
    public static String sTellMeWhereToSave(Context context){
        File temPath = Environment.getExternalStorageDirectory();
        File internalPath = new File(temPath.getAbsolutePath()+"/"+context.getString(R.string.file_DownloadFolder)+"/");
        if(internalPath.exists() && internalPath.isDirectory()){
            return internalPath.getAbsolutePath();
        }else {
            internalPath.mkdir();
            return internalPath.getAbsolutePath();
        }
    }

    /**
     * Shares a plain-text message made of the shareApp string, the media title and a fixed app
     * link, with the title as the chooser caption. It returns true once the chooser has been
     * started.
     */
    public static boolean shareAudio(final Context context, final String mediaDir, final String mediaTitle){
        // Create the text message with a string
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.shareContent));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.shareApp)+" "+mediaTitle+", http://share.example/app");
        context.startActivity(Intent.createChooser(sendIntent, mediaTitle));
        return true;
    }
    /**
     * Builds a chooser around an email-type intent whose body is the HTML-rendered text and whose
     * subject is the raw text. It then adds direct audio-sending entries for matching installed
     * apps.
     */
    public void shareTo(final Context mContext,final String mediaPath,final String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, text);
        sendIntent.setType("message/rfc822");



        PackageManager pm = mContext.getPackageManager();
        Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
        sendMailIntent.setType("audio/*");

        Intent openInChooser = Intent.createChooser(sendIntent, text);
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendMailIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Only activities whose package name contains the checked substring get an entry. Each
            // entry targets that exact activity and carries mediaPath, parsed as a Uri, in
            // EXTRA_STREAM.
            if(packageName.contains("whatsapp")) {
                Intent audioIntent = new Intent();
                audioIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                audioIntent.setAction(Intent.ACTION_SEND);
                audioIntent.setType("audio/*");
                audioIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaPath));
                intentList.add(new LabeledIntent(audioIntent, packageName, ri.loadLabel(pm), ri.icon));
            }

        }
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

        // EXTRA_INITIAL_INTENTS puts these audio entries in the chooser alongside the apps that
        // match the email intent; an empty array leaves just the normal list.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        mContext.startActivity(openInChooser);
    }
    /**
     * Shares the fixed app link with the shareContent subject and the shareApp text; the chooser
     * caption comes from the share string.
     */
    public static void shareApp(final Context context){
        String shareBody = "http://share.example/app";
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,context.getResources().getString(R.string.shareContent));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.shareApp)+" "+shareBody);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share)));
    }
    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        // Any non-null active NetworkInfo counts as connected; its connected state is not read.
        if (ni != null) {
            return true;
        } else {
            return false;
        }
    }
    public static void showAlertDialog(final Context context){
        AlertDialogWrapper.Builder alertDialog = new AlertDialogWrapper.Builder(context);
        alertDialog.setIcon(R.drawable.icon_warning);
        alertDialog.setTitle(context.getString(R.string.general_NetworkError));
        alertDialog.setMessage(context.getString(R.string.genetal_ConnectionError));
        // Cancelling the dialog sends the user to the home screen; FLAG_ACTIVITY_NEW_TASK lets
        // this start from a non-activity context.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startMain);

            }
        });
        alertDialog.setPositiveButton(context.getString(R.string.Okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int whichButton) {
                        dialog.dismiss();
                        // The positive button dismisses the dialog and opens Wi-Fi settings
                        // instead of retrying the connection.
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }).show();
    }
}
