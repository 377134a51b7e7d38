package app.core.djpad.audio.engine.recorder;

import java.io.File;

import app.core.djpad.audio.error.AudioException;

/**
 * What the DJ pad's recorder reports. onStart, onStop and onError come on the main thread,
 * onProgress on the recorder's timer thread.
 */
public interface RecorderListener {

    void onStart();

    void onProgress(long elapsedMs, int amplitude);

    void onStop(File file);

    void onError(AudioException exception);

    default void onPause() {
    }

    default void onCancel() {
    }
}
