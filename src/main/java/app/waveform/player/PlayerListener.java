/*
 * Callbacks PlayerController sends on start, resume, pause, seek, stop and progress.
 */
package app.waveform.player;

public interface PlayerListener {
    void onResume();

    void onStart();

    void onSeek(long value);

    void onPause();

    void onStop();

    void onProgress(long current, long max);
}
