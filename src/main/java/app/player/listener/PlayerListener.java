/*
 * Callback set for player events: a track's start and pause, preparation, completion, buffering,
 * errors, shuffle changes, clearing all tracks, progress and volume amplification.
 */
package app.player.listener;

import com.bridetor.musicplayer.models.MPTrack;

public interface PlayerListener {

    void onStart(MPTrack track);

    void onPause(MPTrack track);

    void onPrepared();

    void onCompletion();

    void onBufferingUpdate(int percent);

    boolean onError(int what, int extra);

    void shuffleChanged(boolean shuffle);

    void removedAll();

    void progressChanged(int position, long duration, long cachedDuration);

    void onAmplifyVolume(int progress);
}
