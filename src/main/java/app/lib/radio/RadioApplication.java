package app.lib.radio;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.modules.shared.VelnoFenLayoutLoader;
import lib.core.ads.AdLoader;
import lib.core.enjoy.AdHost;

/**
 * The radio module's process-wide settings, installed by the app's Application: the ads and
 * banners of its screens, the rate settings, and the executors its database work runs on.
 */
public class RadioApplication {

    public static RadioApplication instance;

    public AdHost.AdFactory adFactory;
    public VelnoFenLayoutLoader bannerLoader;
    /**
     * The remote-config values of the rate dialog; with them a menu click asks for a rating
     * before the ad.
     */
    public Map<String, Object> rateSettings;
    public AdLoader.AdLoadListener adListener;
    private final AppExecutors executors = new AppExecutors();

    public static RadioApplication getInstance() {
        return instance;
    }

    public AppExecutors getExecutors() {
        return executors;
    }

    /**
     * One background thread for the database and a main-thread executor for the views.
     */
    public static class AppExecutors {
        private final ExecutorService diskIO = Executors.newSingleThreadExecutor();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public Executor diskIO() {
            return diskIO;
        }

        public Executor mainThread() {
            return mainHandler::post;
        }
    }
}
