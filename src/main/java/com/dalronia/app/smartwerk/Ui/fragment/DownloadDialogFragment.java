/*
 * Dialog fragment that shows a plain light-style material dialog and fills its content view with a
 * banner ad from the ads_view_layout layout.
 */
package com.dalronia.app.smartwerk.Ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.dalronia.app.smartwerk.R;

public class DownloadDialogFragment extends DialogFragment {


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The style resource sets the dialog's look; no title, message or buttons are added before
        // it is built.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Simple_Light);

        Dialog dialog = builder.build(getActivity());
        return dialog;
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ads_view_layout, container);

        AdView mAdView = (AdView) v.findViewById(R.id.downloadDialogAd);
        // The request names one test device, so that device is served test ads instead of live
        // ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("72BF362851DBADD9F4BB042C8C33B1A6")
                .build();
        // Loading runs asynchronously; the view is returned before the ad arrives.
        mAdView.loadAd(adRequest);

        return v;
    }
}
