package app.lib.util;

/**
 * Stand-in for a native ad: it loads nothing, so its listener hears no event.
 */
public class NativeAdBase {

    public interface Listener {
        void onEvent(String type);
    }

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
