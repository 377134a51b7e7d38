/*
 * Builds and registers the process-wide after-battery manager, a BaseAfterApp subclass that hands
 * its receiver, ad objects, notification settings and stored flag and counter to the base class.
 * Callers create a Builder, may add ads with withAds, then call start. Start creates the manager,
 * applies the notification-only mode, stores the manager as the static instance and, on Android 8
 * and later, starts BroadcastReceiverService. The static helpers and overrides read and write
 * stored values through BaseAfterApp helpers under fixed keys, and isPackageEnabled only works
 * after install has stored an instance.
 */
package ads.afterbattery;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bridetor.after_battery.BatteryStatusReceiver;
import com.bridetor.after_battery.BroadcastReceiverService;

import app.ads.base.BaseAfterApp;
import app.ads.common.BannerAds;
import app.ads.common.InterstitialAds;
import app.ads.common.notification.NotificationSettings;
import app.ads.common.notification.StaticNotification;

import java.lang.ref.WeakReference;

public class AfterBatteryManager extends BaseAfterApp {
    /**
     * Written only through setInstance and null until install runs, so getInstance returns null
     * and isPackageEnabled throws a NullPointerException before that.
     */
    public static AfterBatteryManager instance;
    /**
     * Key for the global on/off flag, read by isAfterBatteryEnabled and written by
     * setAfterBatteryEnabled.
     */
    private static final String PREF_NAME = "after_battery_enabled";

    public InterstitialAds interstitialAds;
    public BannerAds bannerAds;
    public NotificationSettings notificationSettings;
    /**
     * Each manager gets its own receiver, which getReceiver returns.
     */
    public BatteryStatusReceiver batteryReceiver = new BatteryStatusReceiver();
    public String packageName;
    public String appId;

    public AfterBatteryManager(
            Application application,
            InterstitialAds interstitialAds,
            BannerAds bannerAds,
            NotificationSettings notificationSettings,
            String packageName,
            String appId
    ) {
        this.interstitialAds = interstitialAds;
        this.bannerAds = bannerAds;
        this.notificationSettings = notificationSettings;
        this.packageName = packageName;
        this.appId = appId;
    }

    public static class Builder {
        public InterstitialAds interstitialAds;
        public BannerAds bannerAds;
        public NotificationSettings notificationSettings;
        /**
         * Holds the application context weakly; start reads it back and assumes it is still
         * reachable.
         */
        public final WeakReference<Context> contextRef;
        public String packageName;
        public String appId;

        public Builder(Application application, NotificationSettings notificationSetting, String packageName, String appId) {
            contextRef = new WeakReference<>(application.getApplicationContext());
            this.appId = appId;
            this.packageName = packageName;
            this.notificationSettings = notificationSetting;
        }

        /**
         * Either argument may be null; start only rejects a non-null interstitial when
         * notification-only mode is on.
         */
        public Builder withAds(InterstitialAds interstitialAds, BannerAds bannerAds) {
            this.bannerAds = bannerAds;
            this.interstitialAds = interstitialAds;
            return this;
        }

        /**
         * Public field, set directly before start; when true, interstitialAds must stay null or
         * start fails.
         */
        public boolean displayOnlyNotification = false;

        /**
         * The mode is applied before install publishes the manager, so code that reads getInstance
         * sees an already configured object. For example, calling withAds(someInterstitial, null)
         * and setting displayOnlyNotification to true makes start throw IllegalStateException
         * before any manager is created or installed.
         */
        public void start() {
            if (displayOnlyNotification && interstitialAds != null)
                throw new IllegalStateException("AdmAfterBatteryApp You need to pass interstitialAds null for 'displayOnlyNotification' mode");
            Context context = contextRef.get();
            Application applicationContext = (Application) context.getApplicationContext();
            AfterBatteryManager manager = new AfterBatteryManager(applicationContext, interstitialAds, bannerAds, notificationSettings, packageName, appId);
            AfterBatteryManager.setDisplayOnlyNotification(manager, displayOnlyNotification);

            AfterBatteryManager.install(manager);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("AdmAfterBatteryApp", "init after-battery for android 8+: starting service to listen app installs, service will be foregrounded if admstatic notification enabled");
                Intent i = new Intent(context, BroadcastReceiverService.class);
                // A foreground start is used when the static notification is enabled. Otherwise a
                // plain start is tried, and any exception it raises, such as the platform refusing
                // a background service start, is logged instead of propagated.
                if (StaticNotification.isEnabled(context)) context.startForegroundService(i);
                else {
                    try {
                        context.startService(i);
                    } catch (Exception ex) {
                        Log.d("AdmAfterBatteryApp", "service init error when notif is closed: " + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Delegates to setInstance, so a second install replaces the earlier manager.
     */
    public static AfterBatteryManager install(AfterBatteryManager manager) {
        setInstance(manager);
        return manager;
    }

    public static AfterBatteryManager getInstance() {
        return instance;
    }

    public static AfterBatteryManager setInstance(AfterBatteryManager manager) {
        instance = manager;
        return manager;
    }

    public static boolean isAfterBatteryEnabled(Context context) {
        return BaseAfterApp.readFlag(context, PREF_NAME);
    }

    /**
     * Uses the installed instance's package name as the key, so the answer is per package, not the
     * global flag.
     */
    public static boolean isPackageEnabled(Context context) {
        return BaseAfterApp.isKeyEnabled(context, getInstance().getPackageName());
    }

    public static void setAfterBatteryEnabled(Context context, boolean enabled) {
        BaseAfterApp.writeFlag(context, enabled, PREF_NAME);
    }

    /**
     * The base-class isEnabled hook answers with the global flag, while isAllowed below answers
     * with the per-package key.
     */
    @Override
    public boolean isEnabled(Context context) {
        return AfterBatteryManager.isAfterBatteryEnabled(context);
    }

    @Override
    public boolean isAllowed(Context context) {
        return AfterBatteryManager.isPackageEnabled(context);
    }

    public static void setDisplayOnlyNotification(AfterBatteryManager manager, boolean displayOnlyNotification) {
        manager.setOnlyNotification(displayOnlyNotification);
    }

    @Override
    public BroadcastReceiver getReceiver() {
        return batteryReceiver;
    }

    /**
     * Shares the key after_battery_counter with updateCounter, so each stepCounter call changes
     * what this returns.
     */
    @Override
    public int getCounter(Context context) {
        return BaseAfterApp.readCounter(context, "after_battery_counter");
    }

    @Override
    public final String getAppId() {
        return appId;
    }

    @Override
    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    @Override
    public void updateCounter(Context context) {
        BaseAfterApp.stepCounter(context, "after_battery_counter");
    }

    public final String getPackageName() {
        return packageName;
    }

}
