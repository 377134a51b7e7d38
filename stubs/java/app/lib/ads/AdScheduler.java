package app.lib.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the delayed ad: after the delay, while the activity lives, it hands over to onShow
 * with no ad provider of its own.
 */
public class AdScheduler {

    public interface OnShow {
        void onShow(boolean isAdProvider);
    }

    public static void schedule(long delayMillis, Activity activity, String enableKey, String idKey,
                                OnShow onShow, Runnable fallback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                onShow.onShow(false);
            }
        }, delayMillis);
    }
}
