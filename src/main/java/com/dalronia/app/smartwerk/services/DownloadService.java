/*
 * Downloads a file from the URL in an intent's extras and stores it under WHERE_TO_SAVE as
 * FILE_NAME plus ".mp3". onStartCommand copies the three extras into a Bundle on a Message tagged
 * with the start id, and ServiceHandler receives that Message on a separate HandlerThread looper,
 * then runs vDownloadFile. Because one looper serves every request, downloads run one at a time in
 * arrival order, off the main thread. After each request the handler calls stopSelf with that
 * request's start id.
 */
package com.dalronia.app.smartwerk.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalronia.app.smartwerk.R;
import com.dalronia.app.smartwerk.entity.DalroNiaUtilty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {
    private ServiceHandler mServiceHandler;
    private String TAG = "DownloadService";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The thread must be started before getLooper is called, because that looper is what hands
        // every queued download request to ServiceHandler.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 1);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        Looper mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Message msg = mServiceHandler.obtainMessage();
            // The start id travels with the message so stopSelf(startId) stops the service only if
            // no newer start request has arrived since.
            msg.arg1 = startId;

            Bundle data = new Bundle();
            data.putString("URL", intent.getStringExtra("URL"));
            data.putString("FILE_NAME", intent.getStringExtra("FILE_NAME"));
            data.putString("WHERE_TO_SAVE",intent.getStringExtra("WHERE_TO_SAVE"));
            msg.setData(data);
            // With START_STICKY the system may restart the service with a null intent;
            // getStringExtra then throws, and the catch stops the service.
            mServiceHandler.sendMessage(msg);
        } catch (Exception e) {
            Log.i("DownloadServiceOEx", e.getMessage());
            stopSelf();
        }
        return START_STICKY;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                vDownloadFile(msg.getData().getString("URL"), msg.getData().getString("FILE_NAME"), msg.getData().getString("WHERE_TO_SAVE"));
                // The service stops after each handled request whether the download succeeded, was
                // skipped or failed.
                stopSelf(msg.arg1);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                stopSelf(msg.arg1);
            }
        }
    }

    /**
     * The target path is a plain concatenation, so whereToSave must end with a separator, e.g.
     * "/music/" + "song" gives "/music/song.mp3".
     */
    public void vDownloadFile(String fileURL, String fileName, final String whereToSave) {
        if (!DalroNiaUtilty.bHasStorage()) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.fileViewer_SDCardError), Toast.LENGTH_SHORT).show();
            return;
        }

        String sFileDir = whereToSave;
        File oFile = new File(sFileDir + fileName + ".mp3");
        // An existing file is never downloaded again, which is why a failed download deletes its
        // partial file below.
        if(oFile.exists()) return;

        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(fileURL);

            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(sFileDir + fileName + ".mp3");

            // The body is copied in 16384-byte chunks.
            byte data[] = new byte[1024*16];

            long total = 0;
            int count;

            // read returns -1 at end of stream, and only count bytes are written because the last
            // chunk is usually shorter than the buffer.
            while ((count = input.read(data)) != -1) {
                total += count;

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            // The streams are closed and a partial file is removed, so a later request downloads
            // it again. Failures are only logged, so the caller is not told about them.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (Exception closeError) {
            }
            oFile.delete();
            Log.i(TAG, e.getMessage());
        }
    }
}
