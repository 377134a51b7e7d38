/*
 * Wraps one process-wide MediaPlayer, turns a single play call into a toggle and forwards playback
 * events to registered PlayerListeners. A source must be set first with setSourcePath or
 * setSourceUri, which each build a fresh, unprepared player. play then prepares it asynchronously,
 * and onPrepared starts playback at pausedPosition. While playing, a Timer reports position and
 * duration every 20 ms; pause, stop and source changes cancel it. prepared and pausedPosition
 * carry state between calls, and stop resets both so the next play starts from the top.
 */
package app.waveform.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerController implements MediaPlayer.OnPreparedListener {
    /**
     * Never pruned; each notify call walks it by index, in registration order except for stops.
     */
    public List<PlayerListener> listeners = new ArrayList<>();
    public MediaPlayer mediaPlayer;
    /**
     * True from onPrepared until stop or a source change; decides whether play must prepare first.
     */
    public boolean prepared = false;
    /**
     * Milliseconds. Every start seeks here, so it is both the resume point and the target of a
     * seek made while not playing.
     */
    public long pausedPosition = 0;
    public String sourcePath = null;
    public Uri sourceUri = null;
    /**
     * Replaced each time playback starts; its task runs on the timer's own thread, not the main
     * thread.
     */
    public Timer timer;

    public static PlayerController getInstance() {
        return InstanceHolder.getInstance();
    }

    public void addListener(PlayerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Returns 0 when no player exists yet.
     */
    public int getAudioSessionId() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getAudioSessionId();
    }

    public long getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            // A player in an illegal state counts as not playing.
            isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException ise) {
            //ignored
        }
        return isPlaying;
    }

    public final void notifyPause() {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPause();
            }
        }
    }

    public final void notifyProgress(long position, long duration) {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onProgress(position, duration);
            }
        }
    }

    public final void notifyStart() {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStart();
            }
        }
    }

    public final void notifySeek(long position) {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onSeek(position);
            }
        }
    }

    public final void notifyResume() {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onResume();
            }
        }
    }

    public final void notifyStop() {
        if (!listeners.isEmpty()) {
            // Stop listeners are told in reverse registration order.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onStop();
            }
        }
    }

    /**
     * The timer is cancelled even when nothing is playing; the position is read after pausing, so
     * the next start resumes exactly there.
     */
    public void pause() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyPause();
            pausedPosition = mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // If a different player finished preparing, the current one is stopped and released and
        // the prepared one takes its place.
        if (mediaPlayer != mp) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = mp;
        }

        // Listeners get onStart and then onResume for the same start.
        notifyStart();
        prepared = true;

        // Starts, then seeks to the saved position, so a fresh prepare after stop begins at 0 and
        // one after pause resumes.
        mediaPlayer.start();
        mediaPlayer.seekTo((int) pausedPosition);

        notifyResume();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stop notifies the listeners.
                stop();
            }
        });

        timer = new Timer();
        // Reports progress every 20 ms from the timer thread while the player is playing; a player
        // released meanwhile throws IllegalStateException, which is ignored.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // get the current position and length (in milliseconds)
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int position = mediaPlayer.getCurrentPosition();
                        int duration = mediaPlayer.getDuration();

                        // notify the listeners
                        notifyProgress(position, duration);
                    }
                } catch (IllegalStateException ise) {
                }
            }
        }, 0, 20);
    }

    /**
     * Pauses when playing; otherwise it prepares asynchronously if needed, and onPrepared starts
     * playback, or it starts at once. If prepareAsync is illegal in the player's state, the player
     * is rebuilt from sourcePath and prepared again. If that fails too, it is rebuilt once more so
     * a later call can prepare it. The rebuild needs sourcePath, so a URI-only source is not
     * rebuilt.
     */
    public void play() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    if (!prepared) {
                        try {
                            mediaPlayer.setOnPreparedListener(this);
                            mediaPlayer.prepareAsync();
                        } catch (IllegalStateException ex) {
                            prepareSource();
                            mediaPlayer.setOnPreparedListener(this);
                            try {
                                mediaPlayer.prepareAsync();
                            } catch (IllegalStateException ex2) {
                                prepareSource();
                            }
                        }
                    } else {
                        // Already prepared: the same start sequence as onPrepared, without
                        // onStart.
                        mediaPlayer.start();
                        mediaPlayer.seekTo((int) pausedPosition);

                        notifyResume();

                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // stop notifies the listeners.
                                stop();
                            }
                        });

                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // get the current position and length (in milliseconds)
                                try {
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                        int position = mediaPlayer.getCurrentPosition();
                                        int duration = mediaPlayer.getDuration();

                                        // notify the listeners
                                        notifyProgress(position, duration);
                                    }
                                } catch (IllegalStateException ise) {
                                }
                            }
                        }, 0, 20);
                    }
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Replaces the player, releasing the old one with its timer, and clears prepared. Failures are
     * swallowed, which leaves an unconfigured player.
     */
    public final void prepareSource() {
        if (sourcePath != null) {
            try {
                prepared = false;
                releasePlayer();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(sourcePath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            }
        }
    }

    /**
     * Any failure to set the data source is swallowed, leaving a player with no source and
     * prepared false.
     */
    public void setSource(Context context, Uri uri) {
        try {
            prepared = false;
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
        }
    }

    /**
     * Stops the timer and releases the current player, which stops its sound.
     */
    private void releasePlayer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public void seekTo(long value) {
        // Saved first, so a seek while paused or stopped takes effect at the next start; a live
        // seek happens only while playing.
        pausedPosition = value;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo((int) pausedPosition);
                notifySeek((int) pausedPosition);
            }
        } catch (IllegalStateException e) {
        }
    }

    public void setSourceUri(Context context, Uri value) {
        // Compared by reference, so an equal Uri held in a different object still rebuilds the
        // player.
        if (mediaPlayer == null || sourceUri != value) {
            sourceUri = value;
            setSource(context, sourceUri);
        }
    }

    public void setSourcePath(String value) {
        // The same path with an existing player keeps the current player and its position.
        if ((mediaPlayer != null && sourcePath != null && sourcePath.equals(value))) {
            return;
        }
        sourcePath = value;
        prepareSource();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (mediaPlayer != null) {
            // A stopped player must be prepared again, so prepared is cleared and the next play
            // prepares.
            mediaPlayer.stop();
            mediaPlayer.setOnCompletionListener(null);
            prepared = false;
            notifyStop();
            mediaPlayer.getCurrentPosition();
            // Reset so the next start plays from the beginning.
            pausedPosition = 0;
        }
    }

    public static class InstanceHolder {
        /**
         * Created eagerly when InstanceHolder is first loaded.
         */
        public static PlayerController INSTANCE = new PlayerController();

        public static PlayerController getInstance() {
            return INSTANCE;
        }
    }
}
