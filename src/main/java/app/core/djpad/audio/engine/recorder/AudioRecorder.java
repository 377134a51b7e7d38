/*
 * Records the microphone through one shared MediaRecorder. A setOutput method builds and prepares
 * the recorder, start begins recording and a 100 ms progress timer, and stop finishes the file and
 * hands it to the listener. The recorder and timer are shared state, and release drops both
 * whenever recording ends or fails. Failures in prepare, start or stop are wrapped in
 * AudioException and posted to the main thread. A setOutput call is needed before each start,
 * because stop and every failure leave no recorder behind.
 */
package app.core.djpad.audio.engine.recorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import app.core.djpad.audio.error.AudioException;

/**
 * The DJ pad's recorder, shared by its three screens: records the microphone as AAC in an MPEG-4
 * file (.m4a), given either a file descriptor or a path, and reports to one listener.
 */
public class AudioRecorder {

    private static final AudioRecorder instance = new AudioRecorder();

    private final Handler main = new Handler(Looper.getMainLooper());
    private RecorderListener listener;
    private MediaRecorder recorder;
    private File file;
    private Timer timer;
    private long startedAt;
    private boolean recording;

    public static AudioRecorder getInstance() {
        return instance;
    }

    public RecorderListener getListener() {
        return listener;
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Prepares at once, while the caller still holds the descriptor open.
     */
    public void setOutputFileDescriptor(FileDescriptor descriptor, int channels, int sampleRate, int bitRate) {
        // No File exists for descriptor output, so onStop receives null in this case.
        file = null;
        prepare(channels, sampleRate, bitRate, descriptor, null);
    }

    public void setOutputPath(String path, int channels, int sampleRate, int bitRate) {
        file = new File(path);
        prepare(channels, sampleRate, bitRate, null, path);
    }

    private void prepare(int channels, int sampleRate, int bitRate, FileDescriptor descriptor, String path) {
        // Drops any earlier recorder and timer first, so at most one MediaRecorder and one timer
        // exist at a time.
        release();
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then encoder and its
        // settings, then the output.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(channels);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setAudioEncodingBitRate(bitRate);
        if (descriptor != null)
            recorder.setOutputFile(descriptor);
        else
            recorder.setOutputFile(path);
        try {
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            release();
            // After a failed prepare, recorder is null, so a later start returns without doing
            // anything.
            fail(e);
        }
    }

    public void start() {
        if (recorder == null || recording)
            return;
        try {
            recorder.start();
        } catch (RuntimeException e) {
            release();
            fail(e);
            return;
        }
        recording = true;
        startedAt = System.currentTimeMillis();
        if (listener != null)
            listener.onStart();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reads the field once, so the null check and getMaxAmplitude use the same
                // recorder even if another thread sets the field to null in between. For example,
                // 2.3 s after start, elapsed is about 2300.
                MediaRecorder current = recorder;
                if (listener != null && current != null)
                    listener.onProgress(System.currentTimeMillis() - startedAt, current.getMaxAmplitude());
            }
        }, 0, 100);
    }

    public void stop() {
        if (!recording)
            return;
        // Cleared before stopping, so the recorder counts as not recording even when recorder.stop
        // throws.
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            release();
            fail(e);
            return;
        }
        release();
        if (listener != null)
            listener.onStop(file);
    }

    private void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void fail(Exception e) {
        AudioException error = new AudioException(e);
        main.post(() -> {
            if (listener != null)
                listener.onError(error);
        });
    }
}
