/*
 * Wraps the Adjust SDK. Init builds an AdjustConfig from string resources, starts the SDK,
 * registers lifecycle callbacks that forward activity resume and pause to it, and sets the push
 * token. trackEvent and trackEventWithRevenue then send events whose tokens come from resources,
 * and they rely on init having already called Adjust.onCreate.
 */
package app.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;

import app.common.PermissionUtils;

public class AdjustTracker {
    /**
     * Sends an event with no revenue by passing null to trackEventWithRevenue.
     */
    public static void trackEvent(Context context, int eventTokenId) {
        trackEventWithRevenue(context, eventTokenId, null);
    }

    /**
     * Returns without tracking when PermissionUtils reports no usable context. A null revenue
     * sends a plain event; any revenue is always tagged USD.
     */
    public static void trackEventWithRevenue(Context context, int eventTokenId, Double revenue) {
        if (PermissionUtils.isContextInvalid(context)) return;
        // The event token is the string behind the resource id, not the id itself.
        String eventToken = context.getString(eventTokenId);


        AdjustEvent event = new AdjustEvent(eventToken);
        if (revenue != null) {
            event.setRevenue(revenue, "USD");
        }
        Adjust.trackEvent(event);
    }

    /**
     * Each secret id names a string resource that must hold a decimal long. If one does not,
     * Long.parseLong throws NumberFormatException before Adjust.onCreate, and nothing is
     * configured.
     */
    public static void init(Application application,
                            int appTokenId,
                            int secretId,
                            int secretId2,
                            int secretId3,
                            int secretId4,
                            int secretId5,
                            String pushToken,
                            OnAttributionChangedListener attributionListener
    ) {
        if (PermissionUtils.isContextInvalid(application)) return;

        String appToken = application.getString(appTokenId);
        long secretIdLong = Long.parseLong(application.getString(secretId));
        long secretIdLong2 = Long.parseLong(application.getString(secretId2));
        long secretIdLong3 = Long.parseLong(application.getString(secretId3));
        long secretIdLong4 = Long.parseLong(application.getString(secretId4));
        long secretIdLong5 = Long.parseLong(application.getString(secretId5));
        // Debuggable builds use the sandbox environment and all others use production.
        boolean debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        String environment = debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(application, appToken, environment);

        config.setAppSecret(secretIdLong, secretIdLong2, secretIdLong3, secretIdLong4, secretIdLong5);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setUrlStrategy("url_strategy_india");

        config.setOnAttributionChangedListener(attributionListener);

        Adjust.onCreate(config);
        // Registered after Adjust.onCreate so the forwarded pause and resume calls reach a
        // configured SDK. Calling init twice registers two callback objects, and each resume or
        // pause is then forwarded twice.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        Adjust.setPushToken(pushToken, application);


        // Logs the SDK's enabled state and device id right after setup.
        Log.d("ADM_ADJUST", "Enabled:" + Adjust.isEnabled() + " Adid: " + Adjust.getAdid());
    }

    /**
     * Forwards only resume and pause to Adjust; the other five hooks do nothing.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }
}
