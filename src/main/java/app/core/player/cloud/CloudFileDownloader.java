/*
 * Runs a Dropbox download as an AsyncTask. doInBackground posts the first given Dropbox path to
 * the content download endpoint with the bearer token, copies the response into the download
 * folder and registers the file in MediaStore. An exception is kept in a field instead of being
 * thrown. onPostExecute, on the main thread, then passes either that error or the file to the
 * callback.
 */
package app.core.player.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a Dropbox file by its path into the cloud download folder and adds it to the media
 * library; the callback hears of the result on the main thread.
 */
public class CloudFileDownloader extends AsyncTask<String, Void, File> {

    public interface Callback {
        void onDownloadComplete(File result);

        void onError(Exception e);
    }

    private final Context context;
    private final String accessToken;
    private final Callback callback;
    private Exception exception;

    public CloudFileDownloader(Context context, String accessToken, Callback callback) {
        // Keeps the application context, so the running task does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(String... paths) {
        try {
            String path = paths[0];
            HttpURLConnection connection = (HttpURLConnection) new URL("https://content.dropboxapi.com/2/files/download").openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            // Dropbox takes the path of the file to fetch from this JSON header, not from the
            // request body.
            connection.setRequestProperty("Dropbox-API-Arg", new JSONObject().put("path", path).toString());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Download failed: HTTP " + connection.getResponseCode());
            // Keeps only the last path segment: /Music/set.mp3 is saved as CloudPaths.downloadDir
            // plus set.mp3. A file of the same name already there is overwritten.
            File file = new File(CloudPaths.downloadDir, new File(path).getName());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Audio.Media.IS_MUSIC, Boolean.TRUE);
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            return file;
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
        // exception is set only in doInBackground, which has finished before this method runs.
        if (exception != null)
            callback.onError(exception);
        else
            callback.onDownloadComplete(result);
    }
}
