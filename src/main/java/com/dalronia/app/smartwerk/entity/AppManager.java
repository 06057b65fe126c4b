/*
 * Runs one download as an AsyncTask. On the UI thread it first shows a non-cancelable progress
 * dialog with an ad banner. The background step then hands the URL, file name and target folder to
 * DownloadService and waits five seconds. The post step dismisses the dialog and may open a share
 * chooser. The download itself runs in the service, so the task finishing marks only the end of
 * the wait, not the download's completion. showDownloadDialog must run before onPostExecute,
 * because onPostExecute dismisses the dialog it builds.
 */
package com.dalronia.app.smartwerk.entity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ProgressView;
import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.services.DownloadService;

public class AppManager extends AsyncTask<String, String, Void>{
/**
 * This field is static, so every instance uses the context from the most recently constructed
 * AppManager.
 */
private static Context mContext;
private FragmentManager fragmentManager;
SimpleDialog.Builder simpleDialog;
SimpleDialog.Builder builder;
MaterialDialog mmDialog;

private String path;
private String title;
private String mDir;

    /**
     * songInDir decides what happens after the wait: any non-empty value triggers
     * DalroNiaUtilty.shareAudio in onPostExecute.
     */
    public AppManager(Context context , String path , String title , String songInDir , FragmentManager fragmentManager ) {
        super();
        this.mContext = context;
        this.path = path;
        this.title = title;
        this.mDir = songInDir;
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDownloadDialog(title);
    }

    @Override
    protected Void doInBackground(String[] params) {
       // The params passed to execute are ignored; every value sent to the service comes from the
       // constructor fields.
       Intent startDownload = new Intent(mContext, DownloadService.class);
       startDownload.putExtra("URL", path);
       startDownload.putExtra("FILE_NAME", title);
       // sTellMeWhereToSave returns the folder path without a trailing separator, so one is
       // appended here.
       startDownload.putExtra("WHERE_TO_SAVE", DalroNiaUtilty.sTellMeWhereToSave(mContext)+"/");
       mContext.startService(startDownload);
        try {
            // Keeps the dialog up for five seconds; an interruption is only logged, and the task
            // still goes on to onPostExecute.
            Thread.sleep(5000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String[] values) {

    }

    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);
        simpleDialog.getDialog().dismiss();

        // mDir must be non-null here, since equals is called on it.
        if (!mDir.equals("")) {
            DalroNiaUtilty.shareAudio(mContext, mDir,title);
        }

    }

    /**
     * Builds and shows an indeterminate, non-cancelable progress dialog whose text is the
     * downloading string followed by the given title.
     */
    public void startDialog(String title){
        mmDialog = new MaterialDialog.Builder(mContext)

                .content(mContext.getResources().getString(R.string.downloading)+", ( "+title+" )")
                .iconRes(R.drawable.ic_file_download_white_24dp)
                .progress(true, 100)
                .autoDismiss(true)
                .cancelable(false)
                .progressIndeterminateStyle(true)
                .show();


    }

    public void showDownloadDialog(final String title){
        simpleDialog = new SimpleDialog.Builder(R.style.Material_App_Dialog_Simple_Light) {


            @Override
            protected Dialog onBuild(Context context, int defStyle) {
                int screenWidth = getScreenSize().x;
                int screenHight = getScreenSize().y;

                // The dialog width is 93.75% of the screen width: on a 1080-pixel-wide display,
                // 1080 − 67.5 = 1012.5, which rounds to 1013.
                int width = (int)Math.round(screenWidth  - (screenWidth * 0.0625));
                int hight = (int)Math.round(screenHight - (screenHight * 0.0625 )* 5);

                Dialog dialog = new Dialog(context);
                // use applyStyle to apply material theme on non-material AlertDialog pattern
                dialog.applyStyle(R.style.Material_App_Dialog_Simple_Light);

                //set width of the dialog.
                dialog.layoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View adV =   inflater.inflate(R.layout.ads_view_layout, null);
                dialog.contentView(adV);
                dialog.setCancelable(false);

                // The progress view and the ad view are looked up in the inflated ads_view_layout,
                // so both ids must exist in that layout.
                ProgressView progressView = (ProgressView) dialog.findViewById(R.id.downloadingDialogProgress);
                progressView.start();

                AdView mAdView = (AdView) dialog.findViewById(R.id.downloadDialogAd);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                // set dismiss listener
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                dialog.cancelable(false);
                return dialog;
            }
        };
        simpleDialog.title(mContext.getResources().getString(R.string.downloading)+", ( "+title+" )");
        // Wrapping the builder in a DialogFragment lets the FragmentManager own the dialog;
        // setCancelable(false) on the fragment also blocks dismissal by back press.
        DialogFragment dialog = DialogFragment.newInstance(simpleDialog);
        dialog.setCancelable(false);
        dialog.show(fragmentManager,"Ads");
    }
    /**
     * Reads the default display's size in pixels again on every call; onBuild calls it twice.
     */
    private Point getScreenSize(){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;

    }


}
