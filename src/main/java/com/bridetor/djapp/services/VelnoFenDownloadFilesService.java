/*
 * Runs as a foreground service that downloads sample files from a server into the app's data
 * directory and reports progress by broadcast. onCreate and onStartCommand each post the
 * foreground notification. onStartCommand then hands downloadTask to ThreadLauncher, which leads
 * to downloadFiles. downloadFiles walks SampleFiles.sampleFiles in order and skips names already
 * on disk. It broadcasts a percentage after each entry and 100 at the end, or -1 at the first
 * exception, which stops the loop. Both outcomes end in stopSelfOrForeground.
 */
package com.bridetor.djapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.bridetor.djapp.VelnoFenActivity;
import com.bridetor.djapp.R;

import androidx.core.app.NotificationCompat;

import app.core.config.ServerConfig;
import app.waveform.Waveform;
import app.assets.SampleFiles;
import app.thread.ThreadLauncher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VelnoFenDownloadFilesService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Only starting is supported; any attempt to bind throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        ThreadLauncher.startThread(downloadTask);
        // If the system kills the process, the service is not recreated on its own; a new start
        // command is needed to resume the download.
        return Service.START_NOT_STICKY;
    }

    /**
     * Wraps downloadFiles in a field so the same task object can be passed to ThreadLauncher on
     * each start command.
     */
    public final Runnable downloadTask = () -> downloadFiles();

    // Downloads every missing sample file into the app data directory, broadcasting progress as it goes
    private void downloadFiles(){

        try {

            ApplicationInfo applicationInfo = getApplicationInfo();
            // The separator is appended here so each sample name can be joined directly onto the
            // directory path.
            String destinationDirectory = applicationInfo.dataDir + File.separator;

            for (int i = 0 ; i < SampleFiles.sampleFiles.length ; i++){

                String filePath = destinationDirectory + SampleFiles.sampleFiles[i];
                File file = new File(filePath);
                // Existence of the final name is the only completeness test, which is why the data
                // is first written under a ".part" name.
                if (!file.exists()){
                    // The remote address is the configured base URL, then "/storage/stream/dj/",
                    // then the same name used for the local file.
                    URL url = new URL(ServerConfig.getBaseUrl(getApplicationContext()) + "/storage/stream/dj/" + SampleFiles.sampleFiles[i]);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    connection.getContentLength();

                    InputStream input = new BufferedInputStream(url.openStream(), 8192);

                    Log.i("WAW", SampleFiles.sampleFiles[i]);
                    // Written under a temporary name, so a broken transfer never leaves a file that
                    // later runs take as present.
                    OutputStream output = new FileOutputStream(filePath + ".part");
                    byte[] data = new byte[1024];

                    int count;
                    // read returns -1 at end of stream; otherwise each chunk of up to 1024 bytes
                    // is written as it arrives.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // The rename runs only after both streams are closed, so the final name
                    // appears only once the copy has finished.
                    new File(filePath + ".part").renameTo(file);

                    // Progress uses the index of the entry just handled, before counting it, with
                    // integer division. With 4 files the broadcasts are 0, 25, 50 and 75, and then
                    // 100 after the loop. With 3 files they are 0, 33 and 66.
                    sendProgress(100 * i / SampleFiles.sampleFiles.length);
                } else {
                    sendProgress(100 * i / SampleFiles.sampleFiles.length);
                }
            }
        } catch (Exception ex){

            // Any exception, whether from the URL, the network or the file system, ends the whole
            // run. -1 tells receivers the download failed, and later entries are not tried.
            sendProgress(-1);
            stopSelfOrForeground();
            return;
        }

        sendProgress(100);
        stopSelfOrForeground();
    }

    /**
     * Receivers must listen for action "action_download_file" and read the int extra
     * "progress_name". downloadFiles sends values from 0 to 100, or -1 on failure.
     */
    public final void sendProgress(int progress) {
        Intent intent = new Intent();
        intent.setAction("action_download_file");
        intent.putExtra("progress_name", progress);
        sendBroadcast(intent);
    }

    public final void showForegroundNotification(){

        Intent intent = new Intent(this, VelnoFenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens VelnoFenActivity; CLEAR_TOP brings an existing instance
        // forward and closes activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.velnofen_notification);
        // The collapsed and expanded views use the same layout and receive the same text and logo.
        RemoteViews notificationLayoutExpanded = new RemoteViews(getPackageName(), R.layout.velnofen_notification);

        String message = "Downloading musical notes...";

        notificationLayout.setTextViewText(R.id.notInfo, message);
        notificationLayoutExpanded.setTextViewText(R.id.notInfo, message);

        String channelID = "channel_id";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID);

        Waveform waveform = Waveform.getInstance();

        // The default icon is set first and replaced only when a Waveform instance exists and
        // supplies a nonzero resource id.
        builder.setSmallIcon(R.drawable.velnofen_small_icon);

        if (waveform != null) {

            if (waveform.notificationSmallIcon != 0) {
                builder.setSmallIcon(waveform.notificationSmallIcon);
            }

            if (waveform.notificationLogo != 0) {
                notificationLayout.setImageViewResource(R.id.notImageLogo, waveform.notificationLogo);
                notificationLayoutExpanded.setImageViewResource(R.id.notImageLogo, waveform.notificationLogo);
            }
        }

        builder.setContentTitle(getString(R.string.adm_velnofen));
        builder.setTicker(getString(R.string.adm_velnofen));
        builder.setCustomContentView(notificationLayout);
        builder.setCustomBigContentView(notificationLayoutExpanded);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        Notification notification;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel must exist before the notification is posted; its
            // id matches the one given to the builder. Sound, lights and vibration are off, so the
            // progress notification stays silent.
            NotificationChannel channel = new NotificationChannel(channelID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        notification = builder.build();

        // Id 2 stays the same on every call, so the post from onStartCommand updates the one from
        // onCreate instead of adding a second notification.
        startForeground(2, notification);
    }

    /**
     * On Android O and later this only leaves the foreground state and removes the notification;
     * the service is not stopped here. On older versions stopSelf stops the service, which also
     * takes down its notification.
     */
    public final void stopSelfOrForeground() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }
}
