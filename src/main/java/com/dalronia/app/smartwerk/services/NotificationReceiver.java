package com.dalronia.app.smartwerk.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * This class receive actions from clicks on notification's buttons.
 * On each click it will close the notification.
 *
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Define the notification type passed in the received intent.
     *
     */
    public enum NotificationReceiverType {
        CANCEL, OPEN, RETRY
    };

    /**
     * Keys of the extras read from the received intent
     */
    public static final String EXTRA_NOTIFICATION_MIME_TYPE = "notification_message";
    /**
     * The notification id passed to NotificationManager.cancel; 0 is used if it is never supplied.
     */
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    /**
     * File is Serializable, so it can travel as an intent extra.
     */
    public static final String EXTRA_NOTIFICATION_FILE = "notification_file";
    public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";
    public static final String EXTRA_NOTIFICATION_RETRYFILE = "notification_retryfile";


    private int mNotificationId;
    private String mFileMIMEType;
    private File mFile;
    private NotificationManager mNotificationManager;
    private NotificationReceiverType mNotificationType;
    private Context mContext;
    /**
     * On each click on the notification will removed the notification from device.
     *
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Set the type of notification for taking actions
                if (intent.hasExtra(EXTRA_NOTIFICATION_TYPE)) {
                    // The extra must hold a serialized NotificationReceiverType; a value of any
                    // other type throws ClassCastException.
                    mNotificationType = (NotificationReceiverType) extras.getSerializable(EXTRA_NOTIFICATION_TYPE);
                }
                if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
                    // Keeps its previous value, 0 in a fresh receiver, when the extra is absent.
                    mNotificationId = extras.getInt(EXTRA_NOTIFICATION_ID);
                }
                if (intent.hasExtra(EXTRA_NOTIFICATION_MIME_TYPE)) {
                    mFileMIMEType = extras.getString(EXTRA_NOTIFICATION_MIME_TYPE);
                }
                if (intent.hasExtra(EXTRA_NOTIFICATION_FILE)) {
                    mFile = (File) extras.getSerializable(EXTRA_NOTIFICATION_FILE);
                }

                // Remove the notification
                if(mNotificationType != null) {
                    mContext = context;
                    mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(mNotificationId);
                }
            }
        }
    }
}
