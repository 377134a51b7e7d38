/*
 * Reads a recording's duration through MediaMetadataRetriever, converts dp to pixels and a pixel
 * width back to dp from display metrics, and sends a recording to a share chooser. The two
 * getDuration overloads differ only in how the retriever gets its source. Both hand it to
 * duration, and any RuntimeException from setting the source or parsing the value becomes 0. The
 * scaling helpers are pure calculations over DisplayMetrics.
 */
package app.waveform.decode.metadata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.bridetor.djapp.model.VelnoFenAudioModel;

import java.io.File;

/**
 * Helpers of the DJ pad's recordings and views: durations, dp to pixels, the screen width the
 * waveform scales to, and sharing a recording.
 */
public class AudioMetadataReader {

    /**
     * The duration in milliseconds; 0 when it cannot be read.
     */
    public static long getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException, a RuntimeException, when the uri
            // cannot be opened, so that case lands in the catch below.
            retriever.setDataSource(context, uri);
            return duration(retriever);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long getDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            return duration(retriever);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long duration(MediaMetadataRetriever retriever) {
        String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The key holds milliseconds as a decimal string, so "183500" gives 183500. A missing key
        // gives 0. A non-numeric value makes parseLong throw NumberFormatException, which the
        // callers' catch turns into 0.
        return value == null ? 0 : Long.parseLong(value);
    }

    public static float dpToPx(int dp) {
        // Uses the system resources' density, so no Context is needed. For example, 16 dp at
        // density 2.75 gives 44.0 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static DisplayMetrics read(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The screen width in dp.
     */
    public static float getScale(DisplayMetrics metrics) {
        // For example, 1080 px wide at density 2.625 gives about 411.4 dp.
        return metrics.widthPixels / metrics.density;
    }

    public static void share(Activity activity, VelnoFenAudioModel audio) {
        // A stored uri is preferred; otherwise a file uri is built from the path.
        Uri uri = audio.getUri() != null ? audio.getUri() : Uri.fromFile(new File(audio.getPath()));
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read a content uri passed as
        // EXTRA_STREAM.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, audio.getTitle()));
    }
}
