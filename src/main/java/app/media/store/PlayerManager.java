/*
 * Wraps one MediaPlayer behind a lazily created shared instance and tracks its preparation state.
 * The expected order is getInstance, init, setDataSource, then play. play starts at once when the
 * player is prepared; otherwise it calls prepareAsync and registers this object, so onPrepared
 * caches the duration, applies any pending seek, starts playback and notifies each
 * PlaybackListener. onError notifies the listeners too and resets the player on server-died or
 * unknown errors. release stops and frees the player and drops the shared instance.
 */
package app.media.store;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import app.player.listener.PlaybackListener;

import java.util.ArrayList;

public class PlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Created by getInstance and set back to null by release, so the next getInstance makes a
     * fresh manager that is not initialized.
     */
    public static PlayerManager instance;
    public final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    public MediaPlayer mediaPlayer;
    /**
     * Guards init so a manager creates only one MediaPlayer.
     */
    public boolean initialized = false;
    /**
     * The Uri last passed to setDataSource; a different one makes setDataSource reset the player
     * first.
     */
    public Uri currentUri = null;
    /**
     * Duration in milliseconds captured in onPrepared; it is 0 until then and after release.
     */
    public int cachedDuration = 0;
    /**
     * True once onPrepared has run for the current source, so play can start the player directly.
     */
    public boolean prepared = false;
    /**
     * True while prepareAsync is in flight; isPlaying counts this as playing.
     */
    public boolean preparing = false;
    /**
     * Position in milliseconds to seek to once preparation finishes. Only values above 0 are
     * applied, and it is then cleared.
     */
    public int pendingSeek = 0;

    public static PlayerManager getInstance() {

        if (instance == null) {
            instance = new PlayerManager();
            instance.initialized = false;
        }
        return instance;
    }

    public void addListener(PlaybackListener listener) {

        listeners.add(listener);
    }

    /**
     * Requires init to have run, because mediaPlayer is used here with no null check.
     */
    public int getAudioSessionId() {

        return mediaPlayer.getAudioSessionId();
    }

    public int getCurrentPosition() {

        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {

        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Returns the value saved in the last onPrepared rather than asking the player, and 0 when no
     * player exists.
     */
    public int getCachedDuration() {

        if (mediaPlayer != null) {
            return cachedDuration;
        }
        return 0;
    }

    /**
     * Only the first call creates a player. After release the shared instance is gone, so a new
     * getInstance().init() is needed.
     */
    public void init() {

        if (!initialized) {
            initialized = true;
            mediaPlayer = new MediaPlayer();
            cachedDuration = 0;
        }
    }

    /**
     * Reports true while preparation is pending, so callers see playback as started as soon as
     * play has begun preparing.
     */
    public boolean isPlaying() {

        return mediaPlayer != null && (mediaPlayer.isPlaying() || preparing);
    }

    public void pause() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void play() {

        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.start();
            } else {
                // prepareAsync runs before preparing is set, so if it throws, both flags stay
                // false. The listeners are registered right after, and onPrepared then starts
                // playback.
                try {
                    mediaPlayer.prepareAsync();
                    preparing = true;
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnErrorListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void release() {

        // Does nothing when there is no player. Otherwise the shared instance is cleared too, and
        // any holder of this object is left with a manager that has no player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            instance = null;
            cachedDuration = 0;
        }
    }

    public void removeListener(PlaybackListener listener) {

        listeners.remove(listener);
    }

    public void seekTo(int msec) {

        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {

        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {

        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        for (PlaybackListener listener : listeners) {
            listener.onError(what, extra);
        }
        /*
         * Reset the media player after an unknown error or a dead media server
         */
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            mediaPlayer.reset();
            prepared = false;
            preparing = false;
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call the
        // completion listener.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        if (mediaPlayer != null) {

            // Flags are updated first, then the seek, then start, so playback begins at the
            // pending position and isPlaying no longer relies on preparing.
            prepared = true;
            preparing = false;

            cachedDuration = getDuration();
            if (pendingSeek > 0) {
                seekTo(pendingSeek);
                pendingSeek = 0;
            }

            mediaPlayer.start();

            // Notify listeners
            for (PlaybackListener listener : listeners) {
                listener.onPrepared();
            }
        }
    }

    public void setPendingSeek(int pendingSeek) {
        this.pendingSeek = pendingSeek;
    }

    public void setDataSource(Context context, Uri uri) {

        if (uri != null && mediaPlayer != null) {
            // The Uris are compared by reference. The reset returns the player to its idle state,
            // the only state in which MediaPlayer accepts a new data source.
            if (currentUri != null && currentUri != uri) {
                mediaPlayer.reset();
            }
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(context, uri);

                // The flags are cleared only when setDataSource succeeds, so play will call
                // prepareAsync for the new source.
                prepared = false;
                preparing = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Recorded even when uri is null or there is no player.
        currentUri = uri;
    }
}
