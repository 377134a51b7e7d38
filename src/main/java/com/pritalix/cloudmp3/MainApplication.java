/*
 * Configures the app's modules once, in onCreate, before any screen runs. The player and waveform
 * builders and Adjust come first. A RadioApplication is then given its ad factory, banner loader
 * and rate settings before it is published as the static instance. The after-battery manager and
 * the periodic notification start last.
 */
package com.pritalix.cloudmp3;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import com.bridetor.periodicnotification.PeriodicNotification;
import com.pritalix.cloudmp3.utilities.RcUtils;

import ads.afterbattery.AfterBatteryManager;
import app.adjust.AdjustTracker;
import app.ads.common.BannerAds;
import app.ads.common.InterstitialAds;
import app.ads.common.notification.NotificationSettings;
import app.lib.ads.AdConfig;
import app.lib.radio.RadioApplication;
import app.player.PlayerConfig;
import app.waveform.Waveform;
import app.modules.shared.DefaultPolicy;
import lib.core.ads.AdLoaderBuilder;
import lib.core.enjoy.AdHost;

/**
 * Starts the app's modules: Adjust, the music player's and the DJ pad's configuration, the radio's ads, banners, rate
 * settings and executors, the after-battery feature and the periodic reminder.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new PlayerConfig.Builder(this).build();
        new Waveform.Builder(this).build();
        // The trailing two nulls are passed to Adjust as given; the other arguments are string
        // resource ids, not values.
        AdjustTracker.init(this, R.string.adjust_app_token, R.string.adjust_secret_id, R.string.adjust_secret_info_1,
                R.string.adjust_secret_info_2, R.string.adjust_secret_info_3, R.string.adjust_secret_info_4, null, null);

        RadioApplication radio = new RadioApplication();
        radio.adFactory = new AdHost.AdFactory() {
            @Override
            public AdLoaderBuilder createAdManagerBuilder(Activity activity) {
                // Whether this ad is enabled and which unit it loads both come from RcUtils
                // constants.
                AdConfig config = new AdConfig(RcUtils.ADMOB_MENU_CLICK_ENABLE);
                config.setKey(RcUtils.ADMOB_MENU_CLICK_ID);
                return new AdLoaderBuilder(activity).addAd(config);
            }

            @Override
            public void loadBottom(Activity activity, LinearLayout container) {
            }
        };
        // This is the same DefaultPolicy class that BaseActivity uses to fill its banner slots.
        radio.bannerLoader = new DefaultPolicy();
        radio.rateSettings = RcUtils.getDefaults();
        // It is published only after all its fields are set, so code that reads the instance sees
        // it fully configured.
        RadioApplication.instance = radio;

        // The package name is passed for both of the two string parameters.
        new AfterBatteryManager.Builder(this, new NotificationSettings(), getPackageName(), getPackageName())
                .withAds(new InterstitialAds(), new BannerAds())
                .start();
        PeriodicNotification.init(this);
    }
}
