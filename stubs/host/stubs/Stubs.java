package stubs;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Brings up what a phone and the internet give the app, for the tests and the start: the
 * permissions a user grants, the media folder with the MediaStore stand-in, and the local server.
 */
public final class Stubs {

    private static LocalServer server;

    private Stubs() {
    }

    public static void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.GET_ACCOUNTS);
        File music = MediaStoreStub.musicFolder();
        music.mkdirs();
        File[] files = new File(LocalServer.DATA, "music").listFiles();
        try {
            for (File file : files) {
                Files.copy(file.toPath(), new File(music, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (server == null) {
                server = new LocalServer();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not come up", e);
        }
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        deviceCallbacks();
    }

    /**
     * Retrofit answers on the main thread on a device, which it recognises by the VM name; OkHttp
     * keeps the host's TLS. Each reads the name once, when its platform class first loads.
     */
    private static void deviceCallbacks() {
        String vm = System.getProperty("java.vm.name");
        try {
            Class.forName("okhttp3.internal.platform.Platform");
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Creates the service as the system would and lets the app's bindService reach it.
     */
    public static <T extends Service> T bindable(Class<T> type) {
        Application application = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(application, type);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(application, type), service.onBind(intent));
        return service;
    }

    /**
     * Does what the system's download manager does with the requests the app queued: fetches each
     * file to its destination, lets the media scanner add it and announces the completion.
     */
    public static void finishDownloads() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = Shadows.shadowOf(manager);
        for (long id = 0, done = 0; done < downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) == null) {
                continue;
            }
            done++;
            ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(downloads.getRequest(id));
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            application.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    public static void tearDown() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
