package app.core.djpad.audio.error;

/**
 * A recording that could not be prepared, started or finished.
 */
public class AudioException extends Exception {

    public AudioException(Throwable cause) {
        super(cause);
    }
}
