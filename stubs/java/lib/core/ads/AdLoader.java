package lib.core.ads;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad library's loader: it has no ad to show, so every show or start reports the
 * end at once and the waiting flow goes on; a splash start opens its next screen.
 */
public class AdLoader {

    public interface AdLoadListener {
        void onLoaded(List<Boolean> loaded);

        void onFinished();
    }

    private final Activity activity;
    private final AdLoadListener listener;
    private final Intent intent;

    AdLoader(Activity activity, AdLoadListener listener, Intent intent) {
        this.activity = activity;
        this.listener = listener;
        this.intent = intent;
    }

    public void show() {
        show(null);
    }

    public void show(AdLoadListener extra) {
        if (listener != null) {
            listener.onFinished();
        }
        if (extra != null) {
            extra.onFinished();
        }
    }

    public void showWithTrigger(String rcKey) {
        show();
    }

    public void start() {
        if (listener != null) {
            listener.onLoaded(Collections.emptyList());
        }
        show();
        if (intent != null) {
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
